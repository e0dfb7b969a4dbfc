/*
 * Bean for the answer to PrivateApi.getCustomer. Its text and set getters never return null and
 * substitute an empty string or a new empty set. The addresses and the creation date stay
 * nullable.
 */
package com.belvofen.webtv.client.api.entities.customer;

import com.belvofen.webtv.client.api.entities.common.Address;
import com.belvofen.webtv.client.api.entities.productsservices.service.Service;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The signed-in customer. serviceSpec selects the catalog every public list call is filtered by,
 * and services tell which parts (live TV, VOD) the customer has.
 */
public class Customer {

    private String fullName;
    private String email;
    private Set<String> phones;
    private Address address;
    private Address billingAddress;
    private Date created;
    private Set<Service> services;
    private String serviceSpec;

    @NotNull
    public String getFullName() {
        return fullName != null ? fullName : "";
    }

    /**
     * Setters keep the reference they are given, so a set passed to setPhones is the same one
     * getPhones later returns.
     */
    public void setFullName(@NotNull String fullName) {
        this.fullName = fullName;
    }

    @NotNull
    public String getEmail() {
        return email != null ? email : "";
    }

    public void setEmail(@NotNull String email) {
        this.email = email;
    }

    @NotNull
    public Set<String> getPhones() {
        // An unset field yields a new empty set on each call, and additions to that set are lost.
        return phones != null ? phones : new LinkedHashSet<>();
    }

    public void setPhones(@NotNull Set<String> phones) {
        this.phones = phones;
    }

    /**
     * A missing address comes back as null, not as an empty Address.
     */
    @Nullable
    public Address getAddress() {
        return address;
    }

    public void setAddress(@Nullable Address address) {
        this.address = address;
    }

    @Nullable
    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(@Nullable Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Nullable
    public Date getCreated() {
        return created;
    }

    public void setCreated(@Nullable Date created) {
        this.created = created;
    }

    @NotNull
    public Set<Service> getServices() {
        // The field stays null until it is set, so checking an unset customer for LIVE_TV or VOD
        // always finds nothing.
        return services != null ? services : new LinkedHashSet<>();
    }

    public void setServices(@NotNull Set<Service> services) {
        this.services = services;
    }

    @NotNull
    public String getServiceSpec() {
        // Returns an empty string when unset. Passed on as a query value, it is still sent, with
        // nothing after the equals sign; only a null would drop the parameter.
        return serviceSpec != null ? serviceSpec : "";
    }

    public void setServiceSpec(@NotNull String serviceSpec) {
        this.serviceSpec = serviceSpec;
    }
}
