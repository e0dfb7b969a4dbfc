/*
 * Bean for PublicApi.getRenewalInfo, whose getters never return null.
 */
package com.belvofen.webtv.client.api.entities.customer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Where to renew: the provider's phone numbers and a link, which is also shown as a QR code.
 */
public class RenewalInfo {

    private Set<String> phones;
    private String link;

    @NotNull
    public Set<String> getPhones() {
        // When phones is unset, each call returns a new empty set that is not stored back into the
        // field.
        return phones != null ? phones : new LinkedHashSet<>();
    }

    public void setPhones(@NotNull Set<String> phones) {
        this.phones = phones;
    }

    @NotNull
    public String getLink() {
        // Returns an empty string when no link arrived.
        return link != null ? link : "";
    }

    public void setLink(@NotNull String link) {
        this.link = link;
    }
}
