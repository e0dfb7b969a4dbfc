/*
 * Holds one service provider's profile: title, status, short name, description, postal address,
 * several contact email fields, web address, domains, logos and options. Only status carries a
 * SerializedName, and its key matches the field name. The other fields map through Gson's default
 * field-name keys. Title, status and the three sets get non-null fallbacks, and the remaining
 * getters may return null. Equality and hash code are written out by hand and depend only on id,
 * with a null id treated as a value of its own.
 */
package com.belvofen.webtv.client.api.entities.productsservices.serviceprovider;

import com.belvofen.webtv.client.api.entities.common.Address;
import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.Option;
import com.belvofen.webtv.client.api.entities.common.Picture;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServiceProvider implements Identifiable<String> {

  /**
   * Read from the JSON key "id".
   */
  private String id;
  private String title;
  @SerializedName(value = "status")
  private ServiceProviderStatus status;
  private String shortName;
  private String description;
  private Address address;
  private String www;
  private String email;
  private String supportEmail;
  private String partnerEmail;
  private String contentEmail;
  private Set<String> domains;
  private Set<Picture> logos;
  private Set<Option> options;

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
    // A provider with no title reads as "", so display code gets a string without a null check.
    return title != null ? title : "";
  }

  public void setTitle(@NotNull String title) {
    this.title = title;
  }

  @NotNull
  public ServiceProviderStatus getStatus() {
    // An absent status is read as INACTIVE.
    return status != null ? status : ServiceProviderStatus.INACTIVE;
  }

  public void setStatus(@NotNull ServiceProviderStatus status) {
    this.status = status;
  }

  @Nullable
  public String getShortName() {
    return shortName;
  }

  public void setShortName(@Nullable String shortName) {
    this.shortName = shortName;
  }

  @Nullable
  public String getDescription() {
    return description;
  }

  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  @Nullable
  public Address getAddress() {
    return address;
  }

  public void setAddress(@Nullable Address address) {
    this.address = address;
  }

  @Nullable
  public String getWww() {
    return www;
  }

  public void setWww(@Nullable String www) {
    this.www = www;
  }

  @Nullable
  public String getEmail() {
    return email;
  }

  public void setEmail(@Nullable String email) {
    this.email = email;
  }

  @Nullable
  public String getSupportEmail() {
    return supportEmail;
  }

  public void setSupportEmail(@Nullable String supportEmail) {
    this.supportEmail = supportEmail;
  }

  @Nullable
  public String getPartnerEmail() {
    return partnerEmail;
  }

  public void setPartnerEmail(@Nullable String partnerEmail) {
    this.partnerEmail = partnerEmail;
  }

  @Nullable
  public String getContentEmail() {
    return contentEmail;
  }

  public void setContentEmail(@Nullable String contentEmail) {
    this.contentEmail = contentEmail;
  }

  @NotNull
  public Set<String> getDomains() {
    // A fresh empty set is built on each call while the field is null, and it is not kept. Changes
    // to it do not reach the provider unless passed back through setDomains. The same holds for
    // logos and options.
    return domains != null ? domains : new LinkedHashSet<>();
  }

  public void setDomains(@NotNull Set<String> domains) {
    this.domains = domains;
  }

  @NotNull
  public Set<Picture> getLogos() {
    return logos != null ? logos : new LinkedHashSet<>();
  }

  public void setLogos(@NotNull Set<Picture> logos) {
    this.logos = logos;
  }

  @NotNull
  public Set<Option> getOptions() {
    return options != null ? options : new LinkedHashSet<>();
  }

  public void setOptions(@NotNull Set<Option> options) {
    this.options = options;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    ServiceProvider that = (ServiceProvider)obj;
    // For example, ids "p1" and "p1" give true, while "p1" and null give false.
    if (id != null) return id.equals(that.id);
    // Two providers that both lack an id are equal, because this line returns true when both ids
    // are null.
    return that.id == null;
  }

  @Override
  public int hashCode() {
    // Agrees with equals: every provider without an id hashes to 0, so such providers collide in
    // hash sets.
    return id != null ? id.hashCode() : 0;
  }
}
