/*
 * Serializable specification a product can point to, read from JSON with its id under "_id". It
 * carries a title, description, status, scope, activation and expiry dates, a service provider, a
 * set of service spec strings, posters, backgrounds and external references. Every getter replaces
 * null with a default: the current time for dates, an empty string for strings, INACTIVE for
 * status, ALL_ITEMS for scope and a new empty set for collections. The defaults are returned, not
 * stored, so the fields stay null until a setter runs.
 */
package com.belvofen.webtv.client.api.entities.customer;

import com.belvofen.webtv.client.api.entities.common.Picture;
import com.belvofen.webtv.client.api.entities.productsservices.service.ServiceScope;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ProductSpec implements Serializable {

    @SerializedName("_id")
    private String id;
    private Date created;
    private Date updated;
    private String title;
    private String description;
    private CustomerStatus status;
    private ServiceScope scope;
    private Date activated;
    private Date expires;
    private String serviceProvider;
    private Set<String> serviceSpecs;
    private Set<Picture> posters;
    private Set<Picture> backgrounds;
    private Set<ExternalReference> externalRefs;

    @NotNull
    public Date getActivated() {
        // While unset, a new Date is built on each call, so repeated calls may return different
        // times.
        return activated != null ? activated : new Date();
    }

    public void setActivated(@NotNull Date activated) {
        this.activated = activated;
    }

    @NotNull
    public Set<Picture> getBackgrounds() {
        return backgrounds != null ? backgrounds : new LinkedHashSet<>();
    }

    public void setBackgrounds(@NotNull Set<Picture> backgrounds) {
        this.backgrounds = backgrounds;
    }

    @NotNull
    public Date getCreated() {
        return created != null ? created : new Date();
    }

    public void setCreated(@NotNull Date created) {
        this.created = created;
    }

    @NotNull
    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(@NotNull String description) {
        this.description = description;
    }

    @NotNull
    public Date getExpires() {
        return expires != null ? expires : new Date();
    }

    public void setExpires(@NotNull Date expires) {
        this.expires = expires;
    }

    @NotNull
    public Set<ExternalReference> getExternalRefs() {
        // ExternalReference does not override equals, so entries with identical content still
        // count as separate set elements.
        return externalRefs != null ? externalRefs : new LinkedHashSet<>();
    }

    public void setExternalRefs(@NotNull Set<ExternalReference> externalRefs) {
        this.externalRefs = externalRefs;
    }

    @NotNull
    public Set<Picture> getPosters() {
        return posters != null ? posters : new LinkedHashSet<>();
    }

    public void setPosters(@NotNull Set<Picture> posters) {
        this.posters = posters;
    }

    @NotNull
    public ServiceScope getScope() {
        // A missing scope reads as ALL_ITEMS, the same default Product uses.
        return scope != null ? scope : ServiceScope.ALL_ITEMS;
    }

    public void setScope(@NotNull ServiceScope scope) {
        this.scope = scope;
    }

    @NotNull
    public String getServiceProvider() {
        // An empty string here means either that no provider was sent or that an empty one was;
        // the getter does not tell them apart.
        return serviceProvider != null ? serviceProvider : "";
    }

    public void setServiceProvider(@NotNull String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @NotNull
    public Set<String> getServiceSpecs() {
        // Holds plain strings, not Service objects as Product does. The empty fallback is not
        // stored.
        return serviceSpecs != null ? serviceSpecs : new LinkedHashSet<>();
    }

    public void setServiceSpecs(@NotNull Set<String> serviceSpecs) {
        this.serviceSpecs = serviceSpecs;
    }

    @NotNull
    public CustomerStatus getStatus() {
        // A missing status reads as INACTIVE, matching Product.
        return status != null ? status : CustomerStatus.INACTIVE;
    }

    public void setStatus(@NotNull CustomerStatus status) {
        this.status = status;
    }

    @NotNull
    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public Date getUpdated() {
        return updated != null ? updated : new Date();
    }

    public void setUpdated(@NotNull Date updated) {
        this.updated = updated;
    }

    @NotNull
    public String getId() {
        return id != null ? id : "";
    }

    public void setId(@NotNull String id) {
        this.id = id;
    }
}
