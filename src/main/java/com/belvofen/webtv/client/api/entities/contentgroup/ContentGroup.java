/*
 * Base data for groups of content such as categories and packages, mapped from JSON through Gson
 * field names. Most getters turn a null field into a neutral value: an empty string, 0, or a new
 * empty ordered set that is not stored back. toString reports the raw fields, so unset values
 * print as null.
 */
package com.belvofen.webtv.client.api.entities.contentgroup;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.Picture;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents abstract content group, which is a base class for other like category or
 * content package.
 */
public abstract class ContentGroup implements Identifiable<String>, Serializable {

    /**
     * Reused as the SerializedName of order, so changing this value changes the JSON key.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String ORDER_FIELD_NAME = "order";

    /**
     * Fixed so that Java serialization stays compatible across compatible changes to the class.
     */
    private static final long serialVersionUID = -921284816585612292L;

    @SerializedName("_id")
    private String id;

    /**
     * Protected so that subclass constructors can assign the title directly.
     */
    @SuppressWarnings("WeakerAccess")
    @SerializedName("title")
    protected String title;

    @SerializedName("description")
    private String description;

    @SerializedName("contentType")
    private ContentType contentType;

    /**
     * Boxed so that an absent value stays null. getOrder still reports 0, while toString shows
     * null until setOrder is called.
     */
    @SerializedName(ORDER_FIELD_NAME)
    private Integer order;

    @SerializedName("rating")
    private Double rating;

    private Set<Picture> posters;

    private Set<Picture> backgrounds;

    @NotNull
    @Override
    public String getId() {
        return (id != null) ? id : "";
    }

    @Override
    public void setId(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getTitle() {
        return (title != null) ? title : "";
    }

    @SuppressWarnings("unused")
    public void setTitle(@NotNull String title) {
        this.title = title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public ContentType getContentType() {
        return contentType;
    }

    @SuppressWarnings("unused")
    public void setContentType(@Nullable ContentType contentType) {
        this.contentType = contentType;
    }

    @SuppressWarnings("unused")
    public int getOrder() {
        return (order != null) ? order : 0;
    }

    @SuppressWarnings("unused")
    public void setOrder(int order) {
        this.order = order;
    }

    public double getRating() {
        return (rating != null) ? rating : 0;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    @NotNull
    public Set<Picture> getPosters() {
        // The empty set returned while the field is unset is new on each call, so adding to it
        // does not change this group; call setPosters instead.
        return (posters != null) ? posters : new LinkedHashSet<Picture>();
    }

    public void setPosters(@NotNull Set<Picture> posters) {
        this.posters = posters;
    }

    @NotNull
    public Set<Picture> getBackgrounds() {
        return (backgrounds != null) ? backgrounds : new LinkedHashSet<Picture>();
    }

    public void setBackgrounds(@NotNull Set<Picture> backgrounds) {
        this.backgrounds = backgrounds;
    }

    @NotNull
    @Override
    public String toString() {
        // Formats the raw fields rather than the getters, so an unset id or title prints as null
        // instead of an empty string.
        return String.format("id='%s', title='%s', description='%s' contentType='%s', order=%s, " +
                "rating=%s", id, title, description, (contentType == null) ? null :
                        contentType.toString(), (order == null) ? "null" : order.toString(),
                (rating == null) ? "null" : rating.toString());
    }

}
