/*
 * Holds an application record read from JSON, with its id taken from the "_id" key. The id and set
 * getters substitute empty values for missing ones. Title, developer, url and type are returned as
 * stored and may be null.
 */
package com.belvofen.webtv.client.api.entities.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class Application implements Serializable {

	@SerializedName("_id")
	private String id;

	private String title;
	private String developer;
	private String url;
	private ApplicationType type;
	private Set<String> tags;
	private Set<String> keywords;
	private Set<Picture> icons;
	private Set<String> categories;
	private Set<String> platforms;

	public Application() {
	}

	@NotNull
	public String getId() {
		return (id != null) ? id : "";
	}

	public void setId(@NotNull String id) {
		this.id = id;
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	public void setTitle(@Nullable String title) {
		this.title = title;
	}

	@Nullable
	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(@Nullable String developer) {
		this.developer = developer;
	}

	@Nullable
	public String getUrl() {
		return url;
	}

	public void setUrl(@Nullable String url) {
		this.url = url;
	}

	@Nullable
	public ApplicationType getType() {
		return type;
	}

	public void setType(@Nullable ApplicationType type) {
		this.type = type;
	}

	@NotNull
	public Set<String> getTags() {
		// When tags is set, the stored set itself is returned, so changes to it show in this
		// object. When tags is null, a new empty LinkedHashSet is made on each call and never
		// stored, so additions to it are lost. Use setTags to keep values.
		return (tags != null) ? tags : new LinkedHashSet<>();
	}

	public void setTags(@NotNull Set<String> tags) {
		this.tags = tags;
	}

	@NotNull
	public Set<String> getKeywords() {
		// Keywords follow the same rule as tags: the result is a throwaway empty set while the
		// field is unset.
		return (keywords != null) ? keywords : new LinkedHashSet<>();
	}

	public void setKeywords(@NotNull Set<String> keywords) {
		this.keywords = keywords;
	}

	@NotNull
	public Set<Picture> getIcons() {
		// Icons also follow this rule: the result is a throwaway empty set while the field is
		// unset.
		return (icons != null) ? icons : new LinkedHashSet<>();
	}

	public void setIcons(@NotNull Set<Picture> icons) {
		this.icons = icons;
	}

	@NotNull
	public Set<String> getCategories() {
		// Categories also follow this rule: the result is a throwaway empty set while the field is
		// unset.
		return (categories != null) ? categories : new LinkedHashSet<>();
	}

	public void setCategories(@NotNull Set<String> theCategories) {
		categories = theCategories;
	}

	@NotNull
	public Set<String> getPlatforms() {
		// Platforms follow the same rule, so any set returned while the field is null is not kept.
		return (platforms != null) ? platforms : new LinkedHashSet<>();
	}

	public void setPlatforms(@NotNull Set<String> thePlatforms) {
		platforms = thePlatforms;
	}
}
