/*
 * Serializable product held by a customer, read from JSON with its id under "_id". It carries a
 * title, description, status, scope, activation and expiry dates, an optional product spec and the
 * services it includes. Only getProductSpec can return null. Missing dates become the current
 * time, missing strings become empty, a missing status becomes INACTIVE, a missing scope becomes
 * ALL_ITEMS and missing services become a new empty set.
 */
package com.belvofen.webtv.client.api.entities.customer;

import com.belvofen.webtv.client.api.entities.productsservices.service.Service;
import com.belvofen.webtv.client.api.entities.productsservices.service.ServiceScope;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Product implements Serializable {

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
    private ProductSpec productSpec;
    private Set<Service> services;

    @NotNull
    public Date getActivated() {
        // When unset, the current time is returned fresh on each call and is not stored.
        return activated != null ? activated : new Date();
    }

    public void setActivated(@NotNull Date activated) {
        this.activated = activated;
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
        // Like getActivated, null becomes the current time, so an unset expiry reads as now rather
        // than as absent.
        return expires != null ? expires : new Date();
    }

    public void setExpires(@NotNull Date expires) {
        this.expires = expires;
    }

    @Nullable
    public ProductSpec getProductSpec() {
        // The only nullable getter here; callers must check for null before reading the spec.
        return productSpec;
    }

    public void setProductSpec(@Nullable ProductSpec productSpec) {
        this.productSpec = productSpec;
    }

    @NotNull
    public ServiceScope getScope() {
        // A product without a scope reads as covering all items.
        return scope != null ? scope : ServiceScope.ALL_ITEMS;
    }

    public void setScope(@NotNull ServiceScope scope) {
        this.scope = scope;
    }

    @NotNull
    public Set<Service> getServices() {
        // The empty set is not stored; use setServices to keep changes.
        return services != null ? services : new LinkedHashSet<>();
    }

    public void setServices(@NotNull Set<Service> services) {
        this.services = services;
    }

    @NotNull
    public CustomerStatus getStatus() {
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
