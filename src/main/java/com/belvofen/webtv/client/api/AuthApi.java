/*
 * Retrofit interface for the sign-in calls. Each posts a form body and returns a Call that the
 * caller must execute or enqueue. getAuthCode starts a device sign-in, getToken trades a device
 * code for an AuthToken, and refreshToken trades a refresh token for a new AuthToken.
 */
package com.belvofen.webtv.client.api;

import com.belvofen.webtv.client.api.entities.auth.AuthToken;
import com.belvofen.webtv.client.api.entities.auth.AuthorizationCode;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Device-code sign-in on the private API base. Every call identifies the device with the same form
 * fields.
 */
public interface AuthApi {

    /**
     * The paths have no leading slash, so Retrofit resolves them under the base URL's path rather
     * than at the host root. A null argument leaves its field out of the form.
     */
    @FormUrlEncoded
    @POST("auth/code")
    Call<AuthorizationCode> getAuthCode(@Field("udid") String udid,
                                        @Field("deviceType") String deviceType,
                                        @Field("model") String model,
                                        @Field("platform") String platform,
                                        @Field("brand") String brand,
                                        @Field("serial") String serial,
                                        @Field("mac") String mac);

    /**
     * A Call runs only once, so a retry needs clone().
     */
    @FormUrlEncoded
    @POST("auth/refresh")
    Call<AuthToken> refreshToken(@Field("refresh_token") String refreshToken,
                                 @Field("udid") String udid,
                                 @Field("deviceType") String deviceType,
                                 @Field("model") String model,
                                 @Field("platform") String platform,
                                 @Field("brand") String brand,
                                 @Field("serial") String serial,
                                 @Field("mac") String mac);

    /**
     * The code argument is sent under the form name device_code, and the device fields follow as
     * in the other two calls.
     */
    @FormUrlEncoded
    @POST("auth/token")
    Call<AuthToken> getToken(@Field("device_code") String code,
                             @Field("udid") String udid,
                             @Field("deviceType") String deviceType,
                             @Field("model") String model,
                             @Field("platform") String platform,
                             @Field("brand") String brand,
                             @Field("serial") String serial,
                             @Field("mac") String mac);
}
