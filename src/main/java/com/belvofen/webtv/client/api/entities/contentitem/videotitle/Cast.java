/*
 * Holds one cast entry of a video title: an identifier, a name and the characters played. Identity
 * is decided by the identifier alone.
 */
package com.belvofen.webtv.client.api.entities.contentitem.videotitle;

import com.belvofen.webtv.client.api.entities.common.Identifiable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Cast implements Identifiable<String> {

    private String id;
    private String name;
    private String[] characters;

    @Nullable
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @NotNull
    public String[] getCharacters() {
        // Never returns null. An unset array gives a fresh empty array, so writes into it are not
        // kept.
        return characters != null ? characters : new String[0];
    }

    public void setCharacters(@NotNull String[] characters) {
        this.characters = characters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Cast cast = (Cast) o;

        // Only ids are compared, so two entries with null ids are equal even when their names
        // differ.
        return id != null ? id.equals(cast.id) : cast.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
