/*
 * Serializable holder for a reference record with a reference value and a type, read from JSON
 * with its id under the "_id" key.
 */
package com.belvofen.webtv.client.api.entities.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class ExternalReference implements Serializable {

    @SerializedName("_id")
    private String id;
    private String ref;
    private String type;

    @NotNull
    public String getRef() {
        // Each getter here maps null to an empty string, so callers never see null.
        return ref != null ? ref : "";
    }

    public void setRef(@NotNull String ref) {
        this.ref = ref;
    }

    @NotNull
    public String getType() {
        return type != null ? type : "";
    }

    public void setType(@NotNull String type) {
        this.type = type;
    }

    @NotNull
    public String getId() {
        return id != null ? id : "";
    }

    public void setId(@NotNull String id) {
        this.id = id;
    }
}
