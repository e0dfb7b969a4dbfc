/*
 * Stores catalog exclusions as one comma-joined string and converts between that string and a list
 * in both directions, so ["a","b"] is stored as "a,b" and read back as ["a","b"].
 */
package com.belvofen.webtv.client.api.entities.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Catalog configuration.
 */
public class Catalog implements Serializable {

    private String exclude;

    @NotNull
    public List<String> getExclude() {
        // Splitting makes a fixed-size list. An entry that contains a comma reads back as two
        // entries, and an empty list set earlier reads back as one empty string.
        return (exclude != null) ? Arrays.asList(exclude.split(",")) : new ArrayList<String>();
    }

    public void setExclude(@NotNull List<String> exclude) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < exclude.size(); i++) {
            builder.append(exclude.get(i));
            if (i < exclude.size() - 1)
                builder.append(",");
        }
        this.exclude = builder.toString();
    }
}
