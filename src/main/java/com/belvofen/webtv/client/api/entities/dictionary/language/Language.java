/*
 * Holds one language record that Gson fills from the JSON keys "_id", "name", "nativeName",
 * "alpha2" and "alpha3". The images and order fields have no annotation, so Gson reads them from
 * keys matching the field names. Each getter turns a missing value into an empty string or an
 * empty set, so callers never null-check. Equality and hash code look at the id alone.
 */
package com.belvofen.webtv.client.api.entities.dictionary.language;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.Picture;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Language implements Identifiable<String>, Serializable {

  private static final long serialVersionUID = 7545948622140520975L;

  @SerializedName(value = "_id")
  private String id;

  @SerializedName(value = "name")
  private String name;

  @SerializedName(value = "nativeName")
  private String nativeName;

  @SerializedName(value = "alpha2")
  private String alpha2;

  @SerializedName(value = "alpha3")
  private String alpha3;

  private Set<Picture> images;

  /**
   * Has no null state: when the JSON lacks "order" it stays 0.
   */
  private int order;

  @Override
  @NotNull
  public String getId() {
    // Returns "" for a missing id, but equals and hashCode read the raw field instead.
    return id != null ? id : "";
  }

  @Override
  public void setId(@NotNull String id) {
    this.id = id;
  }

  @NotNull
  public String getName() {
    return name != null ? name : "";
  }

  public void setName(@NotNull String name) {
    this.name = name;
  }

  @NotNull
  public String getNativeName() {
    return nativeName != null ? nativeName : "";
  }

  public void setNativeName(@NotNull String nativeName) {
    this.nativeName = nativeName;
  }

  @NotNull
  public String getAlpha2() {
    return alpha2 != null ? alpha2 : "";
  }

  public void setAlpha2(@NotNull String alpha2) {
    this.alpha2 = alpha2;
  }

  @NotNull
  public String getAlpha3() {
    return alpha3 != null ? alpha3 : "";
  }

  public void setAlpha3(@NotNull String alpha3) {
    this.alpha3 = alpha3;
  }

  @NotNull
  public Set<Picture> getImages() {
    // The empty set is created on each call and never stored, so items added to it are lost; use
    // setImages to attach images.
    return images != null ? images : new LinkedHashSet<>();
  }

  public void setImages(@NotNull Set<Picture> images) {
    this.images = images;
  }

  @Override
  public boolean equals(Object o) {
    boolean result;
    if (this == o) {
      result = true;
    } else if (o == null || getClass() != o.getClass()) {
      result = false;
    } else {
      Language language = (Language)o;
      // Only ids are compared, so two languages with the same id but different names or images are
      // equal.
      result = Objects.equals(id, language.id);
    }
    return result;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }
}
