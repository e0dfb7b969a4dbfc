/*
 * Holds the public and private API base links for a device, read from the JSON keys public and
 * private through SerializedName because both words are Java keywords. Each getter substitutes a
 * default Link when its field is null.
 */
package com.belvofen.webtv.client.api.entities.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * API configuration for device.
 */
public class Api implements Serializable {

    @SerializedName("private")
    private Link privateApi;
    @SerializedName("public")
    private Link publicApi;

    @NotNull
    public Link getPublicApi() {
        return (publicApi != null) ? publicApi : new Link("http://webtv.cdn.tvprovider.example/");
    }

    public void setPublicApi(@NotNull Link publicApi) {
        this.publicApi = publicApi;
    }

    @NotNull
    public Link getPrivateApi() {
        return (privateApi != null) ? privateApi : new Link("https://webtv.tvprovider.example/");
    }

    public void setPrivateApi(Link privateApi) {
        this.privateApi = privateApi;
    }
}
