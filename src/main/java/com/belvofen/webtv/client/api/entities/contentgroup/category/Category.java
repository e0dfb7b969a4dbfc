package com.belvofen.webtv.client.api.entities.contentgroup.category;

import com.belvofen.webtv.client.api.entities.common.ObjectId;
import com.belvofen.webtv.client.api.entities.contentgroup.ContentGroup;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.belvofen.webtv.client.api.entities.utils.StringUtils;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Represents category. Categories can be nested.
 */
public class Category extends ContentGroup implements Serializable {

    private static final long serialVersionUID = 7958897418334735692L;

    private ObjectId parent;
    private String path;

    /**
     * Default constructor.
     */
    public Category() {
        super();
        // Starts with an empty id and an equal, empty path. setParent throws until a non-blank id
        // has been set.
        setId("");
        setPath(getId());
    }

    /**
     * Constructor with {@link #title} parameter.
     *
     * @param title title to set to {@link #title}.
     */
    public Category(String title) {
        // Runs the default constructor first, so id and path are initialised before the title is
        // assigned.
        this();
        this.title = title;
    }

    /**
     * Returns entity ID of parent category.
     *
     * @return entity ID of parent category if set or {@code null} otherwise.
     */
    @Nullable
    public ObjectId getParent() {
        return parent;
    }

    /**
     * Sets parent category. Also updates this category path.
     *
     * @param parent parent category.
     */
    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    public void setParent(@Nullable Category parent) {
        // The own id is the last path segment, so a blank id is rejected before anything changes.
        if (StringUtils.isBlank(getId())) {
            throw new IllegalArgumentException("id");
        }

        if (parent != null) {
            if (StringUtils.isBlank(parent.getId())) {
                throw new IllegalArgumentException("parent.id");
            }
            // This path is built from the parent's path, so the parent must already have one.
            if (StringUtils.isBlank(parent.getPath())) {
                throw new IllegalArgumentException("parent.path");
            }
        }

        // Only the parent's id is kept, not the parent object.
        this.parent = (parent == null) ? null : new ObjectId(parent.getId());
        // Ids are joined with '#', so parent path "a#b" and id "c" give "a#b#c". A null parent
        // resets the path to the id alone. Paths of existing children are not updated.
        setPath(((parent == null) ? "" : parent.getPath() + "#") + getId());
    }

    /**
     * Returns category path that consists of all ancestors and category itself. For category that
     * has no parent path has just category ID.
     *
     * @return category path.
     */
    @Nullable
    public String getPath() {
        return path;
    }

    /**
     * Sets category path.
     *
     * @param path new category path.
     */
    protected void setPath(@Nullable String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Requires the exact class, so a subclass instance never equals a plain Category even when
        // the ids match.
        if ((other == null) || (getClass() != other.getClass())) return false;

        Category category = (Category) other;
        // Equality depends on id alone, so two categories that both still have the empty id are
        // equal.
        return Objects.equals(getId(), category.getId());
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals. Changing the id of a category held in a hash set
        // makes it unreachable there.
        return Objects.hashCode(getId());
    }

    @Override
    public String toString() {
        return String.format("Category{%s, parent='%s', path='%s'}", super.toString(), parent,
                path);
    }

}
