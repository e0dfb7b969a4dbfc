/*
 * Holds one profile under a customer account: name, description, PIN, status, access level, rating
 * and a set of options. The JSON keys come from the SerializedName annotations. Getters replace
 * unset values with defaults: an empty name, INACTIVE status, READ_ONLY access level, rating 0 and
 * a new empty option set. Equality and hashing use only the id, compared through the project's
 * Objects helper.
 */
package com.belvofen.webtv.client.api.entities.customer;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.Option;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomerProfile implements Identifiable<String> {

    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("pin")
    private String pin;
    @SerializedName("status")
    private CustomerProfileStatus status;
    @SerializedName("accessLevel")
    private CustomerProfileAccessLevel accessLevel;
    @SerializedName("accessRating")
    private Integer accessRating;
    @SerializedName("options")
    private Set<Option> options;

    @Nullable
    @Override
    public String getId() {
        // May return null, unlike VideoTitle, whose id getter falls back to an empty string.
        return id;
    }

    @Override
    public void setId(@Nullable String id) {
        this.id = id;
    }

    @NotNull
    public String getName() {
        return name != null ? name : "";
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public String getPin() {
        return pin;
    }

    public void setPin(@Nullable String pin) {
        this.pin = pin;
    }

    @NotNull
    public CustomerProfileStatus getStatus() {
        // A profile whose status was never sent reads as INACTIVE, so a caller testing for ACTIVE
        // treats it as not active.
        return status != null ? status : CustomerProfileStatus.INACTIVE;
    }

    public void setStatus(@NotNull CustomerProfileStatus status) {
        this.status = status;
    }

    @NotNull
    public CustomerProfileAccessLevel getAccessLevel() {
        return accessLevel != null ? accessLevel : CustomerProfileAccessLevel.READ_ONLY;
    }

    public void setAccessLevel(@NotNull CustomerProfileAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public int getAccessRating() {
        // Null reads as 0, so an unset rating looks the same as an explicit 0.
        return accessRating != null ? accessRating : 0;
    }

    public void setAccessRating(int accessRating) {
        this.accessRating = accessRating;
    }

    @NotNull
    public Set<Option> getOptions() {
        // The fresh set is not stored; use setOptions to keep changes.
        return options != null ? options : new LinkedHashSet<>();
    }

    public void setOptions(@NotNull Set<Option> options) {
        this.options = options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomerProfile that = (CustomerProfile) o;
        // Compares ids only; name, PIN and the other fields do not affect equality.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getter defaults, so an unset status shows as null rather
        // than INACTIVE. Options are left out.
        return "CustomerProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", pin='" + pin + '\'' +
                ", status='" + status + '\'' +
                ", accessLevel='" + accessLevel + '\'' +
                ", accessRating='" + accessRating + '\'' +
                '}';
    }
}
