/*
 * Retrofit interface for unauthenticated reads: version, public IP, provider, renewal info, and
 * for TV and movies the category, genre, language and country lists plus movie queries. Several
 * methods share GET movies and differ only in the query parameters they add, so each one is a
 * different filter of the same listing. Every Observable is cold, so subscribing twice makes two
 * requests.
 */
package com.belvofen.webtv.client.api;

import com.belvofen.webtv.client.api.entities.common.Application;
import com.belvofen.webtv.client.api.entities.common.Ip;
import com.belvofen.webtv.client.api.entities.common.Version;
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category;
import com.belvofen.webtv.client.api.entities.contentgroup.genre.Genre;
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel;
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle;
import com.belvofen.webtv.client.api.entities.customer.RenewalInfo;
import com.belvofen.webtv.client.api.entities.dictionary.country.Country;
import com.belvofen.webtv.client.api.entities.dictionary.language.Language;
import com.belvofen.webtv.client.api.entities.productsservices.serviceprovider.ServiceProvider;
import com.belvofen.webtv.client.api.entities.promo.Promo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Catalog calls without authentication. Lists are filtered by the customer's serviceSpec.
 */
public interface PublicApi {

    /**
     * A Java getter, so Kotlin may also read it as version.
     */
    @GET("version")
    Observable<Version> getVersion();

    /**
     * Answers with the client's address as the server sees it.
     */
    @GET("ip")
    Observable<Ip> getPublicIp();

    /**
     * Neither provider nor renewal takes a serviceSpec.
     */
    @GET("provider")
    Observable<ServiceProvider> getServiceProvider();

    /**
     * Supplies the phones and link that RenewalInfo exposes.
     */
    @GET("renewal")
    Observable<RenewalInfo> getRenewalInfo();

    /**
     * serviceSpec goes as a plain query value, and Retrofit leaves the parameter out only when it
     * is null.
     */
    @GET("promos")
    Observable<List<Promo>> getPromos(@Query("serviceSpec") String serviceSpec);

    @GET("applications")
    Observable<List<Application>> getApplications(@Query("serviceSpec") String serviceSpec);

    /**
     * TV and movie lists use separate paths but share the Category, Genre, Language and Country
     * types.
     */
    @GET("tv/categories")
    Observable<List<Category>> getTvCategories(@Query("serviceSpec") String serviceSpec);

    @GET("tv/genres")
    Observable<List<Genre>> getTvGenres(@Query("serviceSpec") String serviceSpec);

    @GET("tv/languages")
    Observable<List<Language>> getTvLanguages(@Query("serviceSpec") String serviceSpec);

    @GET("tv/countries")
    Observable<List<Country>> getTvCountries(@Query("serviceSpec") String serviceSpec);

    /**
     * Channels from this list come without their sources, which PrivateApi.getTvSourcesById
     * fetches for one channel.
     */
    @GET("tv/channels")
    Observable<List<TvChannel>> getTvChannels(@Query("serviceSpec") String serviceSpec);

    @GET("movies/categories")
    Observable<List<Category>> getMovieCategories(@Query("serviceSpec") String serviceSpec);

    @GET("movies/genres")
    Observable<List<Genre>> getMovieGenres(@Query("serviceSpec") String serviceSpec);

    @GET("movies/languages")
    Observable<List<Language>> getMovieLanguages(@Query("serviceSpec") String serviceSpec);

    @GET("movies/countries")
    Observable<List<Country>> getMovieCountries(@Query("serviceSpec") String serviceSpec);

    /**
     * The title is a pattern written as /text/i.
     */
    @GET("movies")
    Observable<List<VideoTitle>> findMovies(@Query("serviceSpec") String serviceSpec,
                                            @Query("title") String title,
                                            @Query("sort") String sort);

    /**
     * Sort is a field name, with a leading "-" for descending order.
     */
    @GET("movies")
    Observable<List<VideoTitle>> getMovies(@Query("serviceSpec") String serviceSpec,
                                           @Query("sort") String sort,
                                           @Query("limit") int limit);

    /**
     * limit is an int, so it is always sent and cannot be left out the way a null string can.
     */
    @GET("movies")
    Observable<List<VideoTitle>> getMoviesByCategory(@Query("serviceSpec") String serviceSpec,
                                                     @Query("category") String categoryId,
                                                     @Query("limit") int limit);

    /**
     * The same movie listing, filtered by a genre id instead.
     */
    @GET("movies")
    Observable<List<VideoTitle>> getMoviesByGenre(@Query("serviceSpec") String serviceSpec,
                                                  @Query("genre") String genreId,
                                                  @Query("limit") int limit);

    /**
     * The same movie listing, filtered by a language id.
     */
    @GET("movies")
    Observable<List<VideoTitle>> getMoviesByLanguage(@Query("serviceSpec") String serviceSpec,
                                                     @Query("language") String languageId,
                                                     @Query("limit") int limit);

    /**
     * The same movie listing, filtered by a country id.
     */
    @GET("movies")
    Observable<List<VideoTitle>> getMoviesByCountry(@Query("serviceSpec") String serviceSpec,
                                                    @Query("country") String countryId,
                                                    @Query("limit") int limit);

    /**
     * A single movie by id, with no serviceSpec filter.
     */
    @GET("movie/{id}")
    Observable<VideoTitle> getMovieById(@Path("id") String id);

    /**
     * The movie's id goes in the movie query parameter, not in the path.
     */
    @GET("movies/related")
    Observable<List<VideoTitle>> getRelatedMovies(@Query("serviceSpec") String serviceSpec,
                                                  @Query("movie") String movieId,
                                                  @Query("limit") int limit);
}
