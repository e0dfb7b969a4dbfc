/*
 * Describes one service, read by Gson: its spec text, type, status, scope, the content it points
 * to (type and ObjectId) and four timestamps. The id field has no annotation, so Gson maps it from
 * the key "id", not "_id" as Language does. The three enum getters substitute fixed defaults when
 * the value is absent. The dates, content fields and spec stay nullable. Equality and hash code
 * use only the id.
 */
package com.belvofen.webtv.client.api.entities.productsservices.service;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.ObjectId;
import com.belvofen.webtv.client.api.entities.contentgroup.ContentType;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Service implements Identifiable<String> {

  @SerializedName(value = "serviceSpec")
  private String serviceSpec;

  @SerializedName(value = "serviceType")
  private ServiceType serviceType;

  @SerializedName(value = "status")
  private ServiceStatus status;

  @SerializedName(value = "created")
  private Date created;

  @SerializedName(value = "updated")
  private Date updated;

  @SerializedName(value = "scope")
  private ServiceScope scope;

  @SerializedName(value = "contentType")
  private ContentType contentType;

  @SerializedName(value = "contentId")
  private ObjectId contentId;

  @SerializedName(value = "activated")
  private Date activated;

  @SerializedName(value = "expires")
  private Date expires;

  /**
   * Nullable here, unlike Language, whose getId falls back to an empty string.
   */
  private String id;

  @Override
  @Nullable
  public String getId() {
    return id;
  }

  @Override
  public void setId(@Nullable String id) {
    this.id = id;
  }

  @Nullable
  public ContentType getContentType() {
    return contentType;
  }

  public void setContentType(@Nullable ContentType contentType) {
    this.contentType = contentType;
  }

  @Nullable
  public ObjectId getContentId() {
    return contentId;
  }

  public void setContentId(@Nullable ObjectId contentId) {
    this.contentId = contentId;
  }

  @NotNull
  public ServiceStatus getStatus() {
    // A service whose JSON has no status reads as INACTIVE, so callers treat it as not in force.
    return status != null ? status : ServiceStatus.INACTIVE;
  }

  public void setStatus(@NotNull ServiceStatus status) {
    this.status = status;
  }

  @NotNull
  public ServiceScope getScope() {
    // An absent scope is read as ONE_ITEM.
    return scope != null ? scope : ServiceScope.ONE_ITEM;
  }

  public void setScope(@NotNull ServiceScope scope) {
    this.scope = scope;
  }

  @NotNull
  public ServiceType getServiceType() {
    // An absent type is read as APPS. A service with neither "serviceType" nor "status" in its
    // JSON therefore reports APPS and INACTIVE.
    return serviceType != null ? serviceType : ServiceType.APPS;
  }

  public void setServiceType(@NotNull ServiceType serviceType) {
    this.serviceType = serviceType;
  }

  @Nullable
  public Date getCreated() {
    return created;
  }

  public void setCreated(@Nullable Date created) {
    this.created = created;
  }

  @Nullable
  public Date getUpdated() {
    return updated;
  }

  public void setUpdated(@Nullable Date updated) {
    this.updated = updated;
  }

  @Nullable
  public Date getActivated() {
    return activated;
  }

  public void setActivated(@Nullable Date activated) {
    this.activated = activated;
  }

  @Nullable
  public Date getExpires() {
    return expires;
  }

  public void setExpires(@Nullable Date expires) {
    this.expires = expires;
  }

  @Nullable
  public String getServiceSpec() {
    return serviceSpec;
  }

  public void setServiceSpec(@Nullable String serviceSpec) {
    this.serviceSpec = serviceSpec;
  }

  @Override
  public boolean equals(Object o) {
    boolean result;
    if (this == o) {
      result = true;
    } else if (o == null || getClass() != o.getClass()) {
      result = false;
    } else {
      Service service = (Service)o;
      // Status, dates and every other field are ignored here, so a refreshed copy of a service
      // still equals the older one in sets and maps.
      result = Objects.equals(id, service.id);
    }
    return result;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
