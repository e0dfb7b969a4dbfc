/*
 * Holds one customer subscription as Gson reads it from JSON. Gson fills the private fields
 * directly, using the key "_id" for the identifier and the field names for every other key. Each
 * getter of a reference field swaps null for a fallback, so callers never see null: an empty
 * string, the current time, a new empty set, MONTHS or INACTIVE. The int fields need no fallback
 * because they are 0 when the JSON leaves them out.
 */
package com.belvofen.webtv.client.api.entities.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Java serialization of an instance also serializes every non-null field, so any set or object
 * stored here must itself be serializable or writing the subscription fails.
 */
@SuppressWarnings("unused")
public class Subscription implements Serializable {

    /**
     * Gson fills this from the JSON key "_id", not "id".
     */
    @SerializedName("_id")
    private String id;

    /**
     * Like duration and numberOfBillingCycles, this is a primitive that reads 0 when the key is
     * absent, so an absent value and an explicit 0 cannot be told apart.
     */
    private int billingCycle;

    private Date created;

    private String customer;

    private int duration;

    private Date expires;

    private Set<Invoice> invoices;

    private Date nextBillingCycle;

    private int numberOfBillingCycles;

    private String offer;

    private Date paid;

    private SubscriptionPeriod period;

    private Set<Product> products;

    private String serviceProvider;

    private CustomerStatus status;

    private Date updated;

    @NotNull
    public String getId() {
        // An absent identifier comes back as "" rather than null, so callers can compare it
        // without a null check.
        return id != null ? id : "";
    }

    public void setId(@NotNull String id) {
        this.id = id;
    }

    public int getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(int billingCycle) {
        this.billingCycle = billingCycle;
    }

    @NotNull
    public Date getCreated() {
        // A missing date yields new Date(), the moment of the call, so two calls can return
        // different times; the fallback is never stored in the field.
        return created != null ? created : new Date();
    }

    public void setCreated(@NotNull Date created) {
        this.created = created;
    }

    @NotNull
    public String getCustomer() {
        return customer != null ? customer : "";
    }

    public void setCustomer(@NotNull String customer) {
        this.customer = customer;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @NotNull
    public Date getExpires() {
        return expires != null ? expires : new Date();
    }

    public void setExpires(@NotNull Date expires) {
        this.expires = expires;
    }

    @NotNull
    public Set<Invoice> getInvoices() {
        // The empty set is made anew on each call and not assigned, so elements added to it are
        // lost while the field is null; attach a lasting set through setInvoices.
        return invoices != null ? invoices : new LinkedHashSet<>();
    }

    public void setInvoices(@NotNull Set<Invoice> invoices) {
        this.invoices = invoices;
    }

    @NotNull
    public Date getNextBillingCycle() {
        return nextBillingCycle != null ? nextBillingCycle : new Date();
    }

    public void setNextBillingCycle(@NotNull Date nextBillingCycle) {
        this.nextBillingCycle = nextBillingCycle;
    }

    public int getNumberOfBillingCycles() {
        return numberOfBillingCycles;
    }

    public void setNumberOfBillingCycles(int numberOfBillingCycles) {
        this.numberOfBillingCycles = numberOfBillingCycles;
    }

    @NotNull
    public String getOffer() {
        return offer != null ? offer : "";
    }

    public void setOffer(@NotNull String offer) {
        this.offer = offer;
    }

    @NotNull
    public Date getPaid() {
        return paid != null ? paid : new Date();
    }

    public void setPaid(@NotNull Date paid) {
        this.paid = paid;
    }

    @NotNull
    public SubscriptionPeriod getPeriod() {
        // A subscription whose JSON has no period is treated as counted in MONTHS.
        return period != null ? period : SubscriptionPeriod.MONTHS;
    }

    public void setPeriod(@NotNull SubscriptionPeriod period) {
        this.period = period;
    }

    @NotNull
    public Set<Product> getProducts() {
        // Same per-call empty set as getInvoices: additions to it are not kept unless setProducts
        // stored a set first.
        return products != null ? products : new LinkedHashSet<>();
    }

    public void setProducts(@NotNull Set<Product> products) {
        this.products = products;
    }

    @NotNull
    public String getServiceProvider() {
        return serviceProvider != null ? serviceProvider : "";
    }

    public void setServiceProvider(@NotNull String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @NotNull
    public CustomerStatus getStatus() {
        // A missing status reads as INACTIVE, so a subscription with no status never appears
        // active.
        return status != null ? status : CustomerStatus.INACTIVE;
    }

    public void setStatus(@NotNull CustomerStatus status) {
        this.status = status;
    }

    @NotNull
    public Date getUpdated() {
        return updated != null ? updated : new Date();
    }

    public void setUpdated(@NotNull Date updated) {
        this.updated = updated;
    }
}
