/*
 * Fetches the Config, and each subscription to the returned Observable makes a new request.
 */
package com.belvofen.webtv.client.api;

import com.belvofen.webtv.client.api.entities.config.Config;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * Served at the endpoint_url setting. A Java getter, so Kotlin may also read it as config.
 */
public interface ConfigApi {

    @GET("config")
    Observable<Config> getConfig();
}
