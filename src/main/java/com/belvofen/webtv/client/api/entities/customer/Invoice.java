/*
 * Serializable invoice read from JSON, with its id under "_id": dates, status, amount, currency
 * and its transactions. Getters never return null. Missing dates become the current time, missing
 * strings become empty, a missing status becomes PAID and missing transactions become a new empty
 * set.
 */
package com.belvofen.webtv.client.api.entities.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Invoice implements Serializable {

    @SerializedName("_id")
    private String id;
    private Date created;
    private Date updated;
    private InvoiceStatus status;
    private Date due;
    private Date paid;
    /**
     * Primitive int, so an absent amount deserializes to 0 and there is no null case.
     */
    private int amount;
    private String currency;
    private Set<InvoiceTransaction> transactions;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @NotNull
    public Date getCreated() {
        // When unset, a new Date is built on each call, so two calls can return different times
        // and the value is not stored.
        return created != null ? created : new Date();
    }

    public void setCreated(@NotNull Date created) {
        this.created = created;
    }

    @NotNull
    public String getCurrency() {
        return currency != null ? currency : "";
    }

    public void setCurrency(@NotNull String currency) {
        this.currency = currency;
    }

    @NotNull
    public Date getDue() {
        return due != null ? due : new Date();
    }

    public void setDue(@NotNull Date due) {
        this.due = due;
    }

    @NotNull
    public Date getPaid() {
        // Same fallback as getCreated: null becomes the current time.
        return paid != null ? paid : new Date();
    }

    public void setPaid(@NotNull Date paid) {
        this.paid = paid;
    }

    @NotNull
    public InvoiceStatus getStatus() {
        // An invoice with no status reads as PAID.
        return status != null ? status : InvoiceStatus.PAID;
    }

    public void setStatus(@NotNull InvoiceStatus status) {
        this.status = status;
    }

    @NotNull
    public Set<InvoiceTransaction> getTransactions() {
        // The empty set is not kept in the field; add transactions through setTransactions.
        return transactions != null ? transactions : new LinkedHashSet<>();
    }

    public void setTransactions(@NotNull Set<InvoiceTransaction> transactions) {
        this.transactions = transactions;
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
