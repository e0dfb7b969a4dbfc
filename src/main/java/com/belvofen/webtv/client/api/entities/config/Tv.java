/*
 * Holds the catalog settings for TV, returning a new default Catalog when none is set. That
 * default is not stored back.
 */
package com.belvofen.webtv.client.api.entities.config;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * TV configuration.
 */
public class Tv implements Serializable {

    private Catalog catalog;

    @NotNull
    public Catalog getCatalog() {
        return (catalog != null) ? catalog : new Catalog();
    }

    public void setCatalog(@NotNull Catalog catalog) {
        this.catalog = catalog;
    }
}
