/*
 * Serializable record of one transaction on an invoice, with the id under "_id": title,
 * description, gateway, external reference, amount and currency. String getters turn null into an
 * empty string, and the created date falls back to the current time.
 */
package com.belvofen.webtv.client.api.entities.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class InvoiceTransaction implements Serializable {

    @SerializedName("_id")
    private String id;
    private Date created;
    private String title;
    private String description;
    private String paymentGateway;
    private String externalRef;
    /**
     * Primitive int, so a missing amount reads as 0. It is stored as given, with no unit
     * conversion here.
     */
    private int amount;
    private String currency;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @NotNull
    public Date getCreated() {
        // While unset, builds a new Date on each call. The result is not saved, so repeated calls
        // may return different times.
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
    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(@NotNull String description) {
        this.description = description;
    }

    @NotNull
    public String getExternalRef() {
        // An empty string stands for no reference, so the getter cannot distinguish null from an
        // explicit empty value.
        return externalRef != null ? externalRef : "";
    }

    public void setExternalRef(@NotNull String externalRef) {
        this.externalRef = externalRef;
    }

    @NotNull
    public String getPaymentGateway() {
        return paymentGateway != null ? paymentGateway : "";
    }

    public void setPaymentGateway(@NotNull String paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    @NotNull
    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getId() {
        return id != null ? id : "";
    }

    public void setId(@NotNull String id) {
        this.id = id;
    }
}
