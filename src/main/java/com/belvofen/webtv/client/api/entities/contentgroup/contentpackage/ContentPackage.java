package com.belvofen.webtv.client.api.entities.contentgroup.contentpackage;

import com.belvofen.webtv.client.api.entities.common.ObjectId;
import com.belvofen.webtv.client.api.entities.contentgroup.ContentGroup;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.belvofen.webtv.client.api.entities.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Represents content package. Packages can be nested.
 */
public class ContentPackage extends ContentGroup implements Serializable {

    private static final long serialVersionUID = 3159059512744768948L;

    @SerializedName("status")
    private PackageStatus status;

    /**
     * The path is taken straight from JSON, so a package that is never given a parent keeps the
     * deserialized path unchecked.
     */
    @SerializedName("path")
    private String path;

    private ObjectId parent;

    /**
     * Default constructor.
     */
    public ContentPackage() {
        // Starts with an empty id and an equal, empty path. setParent throws until a non-blank id
        // has been set.
        super();
        setId("");
        setPath(getId());
    }

    @Nullable
    public PackageStatus getStatus() {
        return status;
    }

    @SuppressWarnings("unused")
    public void setStatus(@Nullable PackageStatus status) {
        this.status = status;
    }

    /**
     * Returns entity ID of parent package.
     *
     * @return entity ID of parent package if set or {@code null} otherwise.
     */
    @Nullable
    public ObjectId getParent() {
        return parent;
    }

    /**
     * Sets parent package. Also updates this package path.
     *
     * @param parent parent package.
     */
    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    public void setParent(@Nullable ContentPackage parent) {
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
     * Returns package path that consists of all ancestors and package itself. For package that
     * has no parent path has just package ID.
     *
     * @return package path.
     */
    @Nullable
    public String getPath() {
        return path;
    }

    /**
     * Sets package path.
     *
     * @param path new package path.
     */
    protected void setPath(@Nullable String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Uses instanceof, so an instance of a subclass with the same id compares equal here,
        // unlike Category.
        if (!(other instanceof ContentPackage)) return false;

        ContentPackage contentPackage = (ContentPackage) other;
        return Objects.equals(getId(), contentPackage.getId());
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals. Changing the id of a package held in a hash set
        // makes it unreachable there.
        return Objects.hashCode(getId());
    }

    @Override
    public String toString() {
        return String.format("ContentPackage{%s, parent='%s', path='%s'}", super.toString(), parent,
                path);
    }
}
