/*
 * Holds the UI theme name and TV settings. When either field is null, its getter returns a
 * built-in theme name or a new Tv that is not stored.
 */
package com.belvofen.webtv.client.api.entities.config;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * UI configuration for device.
 */
public class Ui implements Serializable {

    private String theme;
    private Tv tv;

    @NotNull
    public String getTheme() {
        return (theme != null) ? theme : "zaaptv";
    }

    public void setTheme(@NotNull String theme) {
        this.theme = theme;
    }

    @NotNull
    public Tv getTv() {
        return (tv != null) ? tv : new Tv();
    }

    public void setTv(@NotNull Tv tv) {
        this.tv = tv;
    }

}
