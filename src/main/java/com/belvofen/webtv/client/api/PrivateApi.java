/*
 * Retrofit interface for account, stream and update calls. It declares no header itself, so the
 * Authorization header must come from the client it is built with. Each returned Observable is
 * cold: it makes a new request per subscription and emits one body, or an error for a failed
 * response.
 */
package com.belvofen.webtv.client.api;

import com.belvofen.webtv.client.api.entities.common.OtaInfo;
import com.belvofen.webtv.client.api.entities.contentitem.MediaStream;
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel;
import com.belvofen.webtv.client.api.entities.customer.Customer;
import com.belvofen.webtv.client.api.entities.customer.Subscription;
import com.belvofen.webtv.client.api.entities.customer.device.DeviceType;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls that need the Authorization header of the signed-in account.
 */
public interface PrivateApi {

    /**
     * Its serviceSpec is what the PublicApi list calls take as their filter.
     */
    @GET("customer")
    Observable<Customer> getCustomer();

    /**
     * The whole list arrives as a single emission.
     */
    @GET("subscriptions")
    Observable<List<Subscription>> getSubscriptions();

    /**
     * Answers with the subscription the voucher code added.
     */
    @FormUrlEncoded
    @POST("products/activate")
    Observable<Subscription> activateProduct(@Field("code") String code);

    /**
     * The channel with its sources filled in, as a one-element list.
     */
    @GET("tv/channel/{id}/sources")
    Observable<List<TvChannel>> getTvSourcesById(@Path("id") String id);

    @GET("movie/{id}/sources")
    Observable<List<MediaStream>> getMovieSource(@Path("id") String id);

    /**
     * The index is the trailer's position in the movie's trailers, -1 when unknown.
     */
    @GET("movie/{id}/trailers/{index}")
    Observable<MediaStream> getMovieTrailerSource(@Path("id") String id, @Path("index") int index);

    @GET("ota/info")
    Observable<OtaInfo> getOtaInfo(@Query("packageName") String packageName,
                                   @Query("deviceType") DeviceType deviceType,
                                   @Query("platform") String platform,
                                   @Query("brand") String brand,
                                   @Query("model") String model,
                                   @Query("os") String os,
                                   @Query("ethernetMac") String ethernetMac,
                                   @Query("wifiMac") String wifiMac,
                                   @Query("versionCode") int versionCode,
                                   @Query("signature") String signatureHash);
}
