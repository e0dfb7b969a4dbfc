/*
 * Holds one promo entry: title, subtitle, description, display order, type, status, four dates,
 * and sets of backgrounds, images, media clips, options, package ObjectIds, tags and keywords.
 * Only id has an explicit JSON key, "_id", and the rest map by field name. There are two
 * constructors: one takes no arguments and leaves every field empty, and the other presets title,
 * type and status. Type, status and the dates get no fallback values, so callers must check them
 * for null. The class does not override equals or hashCode, so two Promo objects with the same id
 * stay distinct in sets.
 */
package com.belvofen.webtv.client.api.entities.promo;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.ObjectId;
import com.belvofen.webtv.client.api.entities.common.Option;
import com.belvofen.webtv.client.api.entities.common.Picture;
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.MediaClip;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Promo implements Identifiable<String> {

  @SerializedName(value = "_id")
  private String id;
  /**
   * Protected rather than private, so subclasses and classes in this package can assign it
   * directly, bypassing setTitle.
   */
  protected String title;
  private String subtitle;
  private String description;
  /**
   * Defaults to 0 when the JSON has no "order" key.
   */
  private int order;
  private PromoType type;
  private PromoStatus status;
  private Date created;
  private Date activated;
  private Date updated;
  private Date expires;
  private Set<Picture> backgrounds;
  private Set<Picture> images;
  private Set<MediaClip> sources;
  private Set<Option> options;
  private Set<ObjectId> packages;
  private Set<String> tags;
  private Set<String> keywords;

  /**
   * Leaves every field null or 0. The getters then report "" for the title and empty sets for the
   * collections.
   */
  public Promo() {
  }

  /**
   * The NotNull mark on title is not checked at run time. A null passed here is stored, and
   * getTitle then returns "".
   */
  public Promo(@NotNull String title, @Nullable PromoType type, @Nullable PromoStatus status) {
    this.title = title;
    this.type = type;
    this.status = status;
  }

  @Override
  @Nullable
  public String getId() {
    return id;
  }

  @Override
  public void setId(@Nullable String id) {
    this.id = id;
  }

  @NotNull
  public String getTitle() {
    // Returns "" for a missing title, while subtitle and description stay nullable.
    return title != null ? title : "";
  }

  public void setTitle(@NotNull String title) {
    this.title = title;
  }

  @Nullable
  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(@Nullable String subtitle) {
    this.subtitle = subtitle;
  }

  @Nullable
  public String getDescription() {
    return description;
  }

  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  @Nullable
  public PromoType getType() {
    return type;
  }

  public void setType(@Nullable PromoType type) {
    this.type = type;
  }

  @Nullable
  public PromoStatus getStatus() {
    return status;
  }

  public void setStatus(@Nullable PromoStatus status) {
    this.status = status;
  }

  @Nullable
  public Date getCreated() {
    return created;
  }

  public void setCreated(@Nullable Date created) {
    this.created = created;
  }

  @Nullable
  public Date getActivated() {
    return activated;
  }

  public void setActivated(@Nullable Date activated) {
    this.activated = activated;
  }

  @Nullable
  public Date getUpdated() {
    return updated;
  }

  public void setUpdated(@Nullable Date updated) {
    this.updated = updated;
  }

  @Nullable
  public Date getExpires() {
    return expires;
  }

  public void setExpires(@Nullable Date expires) {
    this.expires = expires;
  }

  @NotNull
  public Set<Picture> getBackgrounds() {
    // While the field is null, each call returns a new empty set and keeps none of it. Two calls
    // give two different sets, and an addition to either is lost.
    return backgrounds != null ? backgrounds : new LinkedHashSet<>();
  }

  public void setBackgrounds(@NotNull Set<Picture> backgrounds) {
    this.backgrounds = backgrounds;
  }

  @NotNull
  public Set<Picture> getImages() {
    return images != null ? images : new LinkedHashSet<>();
  }

  public void setImages(@NotNull Set<Picture> images) {
    this.images = images;
  }

  @NotNull
  public Set<MediaClip> getSources() {
    return sources != null ? sources : new LinkedHashSet<>();
  }

  public void setSources(@NotNull Set<MediaClip> sources) {
    this.sources = sources;
  }

  @NotNull
  public Set<Option> getOptions() {
    return options != null ? options : new LinkedHashSet<>();
  }

  public void setOptions(@NotNull Set<Option> options) {
    this.options = options;
  }

  @NotNull
  public Set<ObjectId> getPackages() {
    // Entries are ObjectId references to packages, not the package objects themselves.
    return packages != null ? packages : new LinkedHashSet<>();
  }

  public void setPackages(@NotNull Set<ObjectId> packages) {
    this.packages = packages;
  }

  @NotNull
  public Set<String> getTags() {
    return tags != null ? tags : new LinkedHashSet<>();
  }

  public void setTags(@NotNull Set<String> tags) {
    this.tags = tags;
  }

  @NotNull
  public Set<String> getKeywords() {
    return keywords != null ? keywords : new LinkedHashSet<>();
  }

  public void setKeywords(@NotNull Set<String> keywords) {
    this.keywords = keywords;
  }
}
