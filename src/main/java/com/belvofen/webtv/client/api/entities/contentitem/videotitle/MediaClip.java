/*
 * Entity for a clip that has an id taken from the JSON key _id, a title and an optional
 * description.
 */
package com.belvofen.webtv.client.api.entities.contentitem.videotitle;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A clip of a title (a source or a trailer), shown by title and description. Identity is the raw
 * id alone; the stream itself is fetched separately.
 */
public class MediaClip implements Identifiable<String> {

    /**
     * Gson reads and writes this field under _id rather than id.
     */
    @SerializedName("_id")
    private String id;
    private String title;
    private String description;

    @NotNull
    @Override
    public String getId() {
        // Returns an empty string when unset, but equals and hashCode use the raw field. So a clip
        // with a null id and one with an empty id report the same getId yet are not equal.
        return id != null ? id : "";
    }

    @Override
    public void setId(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
    }

    /**
     * Unlike the title, the description stays nullable.
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(id, ((MediaClip) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
