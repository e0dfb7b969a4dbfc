/*
 * Abstract base for content items such as channels, holding a title, seven string sets (packages,
 * genres, categories, countries, languages, tags and keywords) and three timestamps. The title and
 * set getters never return null: when a field is unset they hand back an empty string or a new
 * empty set. The date getters return null until a value is set. The id demanded by Identifiable is
 * not declared here, so concrete subclasses such as Channel supply getId and setId.
 */
package com.belvofen.webtv.client.api.entities.contentitem;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ContentItem implements Identifiable<String>
{
    /**
     * Protected so subclasses can read the raw value, which may be null, for example in Channel's
     * toString.
     */
    @SerializedName("title")
    protected String title;

    /**
     * These set fields stay null until a setter fills them, and each getter below substitutes an
     * empty set for null.
     */
    private Set<String> packages;
    private Set<String> genres;
    private Set<String> categories;
    private Set<String> countries;
    private Set<String> languages;
    private Set<String> tags;
    private Set<String> keywords;

    @SerializedName("created")
    private Date created;

    @SerializedName("activated")
    private Date activated;

    @SerializedName("updated")
    private Date updated;

    public ContentItem()
    {

    }

    @NotNull
    public String getTitle()
    {
        // An unset title reads as the empty string rather than null.
        return title != null ? title : "";
    }

    public void setTitle(@NotNull String title)
    {
        this.title = title;
    }

    @NotNull
    public Set<String> getPackages()
    {
        // When the field is unset, every call returns a new LinkedHashSet that is not stored, so
        // adding to it leaves this item unchanged; call setPackages to keep values. The same holds
        // for the six set getters that follow.
        return packages != null ? packages : new LinkedHashSet<>();
    }

    public void setPackages(@NotNull Set<String> packages)
    {
        this.packages = packages;
    }

    @NotNull
    public Set<String> getGenres()
    {
        return genres != null ? genres : new LinkedHashSet<>();
    }

    public void setGenres(@NotNull Set<String> genres)
    {
        this.genres = genres;
    }

    @NotNull
    public Set<String> getCategories()
    {
        return categories != null ? categories : new LinkedHashSet<>();
    }

    public void setCategories(@NotNull Set<String> categories)
    {
        this.categories = categories;
    }

    @NotNull
    public Set<String> getCountries()
    {
        return countries != null ? countries : new LinkedHashSet<>();
    }

    public void setCountries(@NotNull Set<String> countries)
    {
        this.countries = countries;
    }

    @NotNull
    public Set<String> getLanguages()
    {
        return languages != null ? languages : new LinkedHashSet<>();
    }

    public void setLanguages(@NotNull Set<String> languages)
    {
        this.languages = languages;
    }

    @NotNull
    public Set<String> getTags()
    {
        return tags != null ? tags : new LinkedHashSet<>();
    }

    public void setTags(@NotNull Set<String> tags)
    {
        this.tags = tags;
    }

    @NotNull
    public Set<String> getKeywords()
    {
        return keywords != null ? keywords : new LinkedHashSet<>();
    }

    public void setKeywords(@NotNull Set<String> keywords)
    {
        this.keywords = keywords;
    }

    @Nullable
    public Date getCreated()
    {
        // Null until setCreated is called or the serialized "created" value is filled in; unlike
        // the sets, the dates have no default.
        return created;
    }

    public void setCreated(@NotNull Date created)
    {
        this.created = created;
    }

    @Nullable
    public Date getActivated()
    {
        return activated;
    }

    public void setActivated(@NotNull Date activated)
    {
        this.activated = activated;
    }

    @Nullable
    public Date getUpdated()
    {
        return updated;
    }

    public void setUpdated(@NotNull Date updated)
    {
        this.updated = updated;
    }
}
