/*
 * Wraps a single URL string. The no-argument constructor leaves it null, and getUrl reports that
 * as an empty string so callers never receive null.
 */
package com.belvofen.webtv.client.api.entities.config;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration entry holding a URL.
 */
public class Link implements Serializable {

    private String url;

    public Link() {
    }

    public Link(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    public String getUrl() {
        return (url != null) ? url : "";
    }

    public void setUrl(@NotNull String url) {
        this.url = url;
    }
}
