/*
 * Loads and caches the TV catalog (categories, genres, languages, countries and channels) for the
 * current customer's service spec, and derives channel lists from it. Each list is fetched with a
 * blocking API call inside a tempLazy built on ApiClient.validPeriod, and its picture paths are
 * prefixed with the configured content URL. invalidate calls invalidate on all five lazies so that
 * the next read fetches again. The query methods filter, sort and cut the cached channels, and
 * getRecommendedChannels merges the user's history with popular channels, recomputing whenever
 * that history emits.
 */
package com.belvofen.webtv.client.android.data

import android.content.Context
import android.util.Log
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.subListOrLess
import com.belvofen.webtv.client.android.util.tempLazy
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException

object TvRepository {

    /**
     * The content URL and service spec are read when the value is computed, so ConfigRepository
     * and CustomerRepository must be ready before the first read.
     */
    private val categoriesLazy = ApiClient.validPeriod.tempLazy {
        val basePath = ConfigRepository.config.content.url
        ApiClient.publicApi.getTvCategories(CustomerRepository.customer.serviceSpec)
                .blockingFirst()
                .also { categories ->
                    categories.forEach { category ->
                        category.posters.forEach { picture ->
                            picture.path = basePath + picture.path
                        }
                        category.backgrounds.forEach { picture ->
                            picture.path = basePath + picture.path
                        }
                    }
                }
    }

    private val genresLazy = ApiClient.validPeriod.tempLazy {
        val basePath = ConfigRepository.config.content.url
        ApiClient.publicApi.getTvGenres(CustomerRepository.customer.serviceSpec)
                .blockingFirst()
                .also { genres ->
                    genres.forEach { genre ->
                        genre.backgrounds.forEach { picture ->
                            picture.path = basePath + picture.path
                        }
                        genre.posters.forEach { picture ->
                            picture.path = basePath + picture.path
                        }
                    }
                }
    }

    /**
     * Sorting happens after prefixing, so the cached list holds the prefixed objects in ascending
     * order.
     */
    private val languagesLazy = ApiClient.validPeriod.tempLazy {
        val basePath = ConfigRepository.config.content.url
        ApiClient.publicApi.getTvLanguages(CustomerRepository.customer.serviceSpec)
                .blockingFirst()
                .also { languages ->
                    languages.forEach { language ->
                        language.images.forEach { picture ->
                            picture.path = basePath + picture.path
                        }
                    }
                }
                .sortedBy { it.order }
    }

    private val countriesLazy = ApiClient.validPeriod.tempLazy {
        val basePath = ConfigRepository.config.content.url
        ApiClient.publicApi.getTvCountries(CustomerRepository.customer.serviceSpec)
                .blockingFirst()
                .also { countries ->
                    countries.forEach { country ->
                        country.images.forEach { picture ->
                            picture.path = basePath + picture.path
                        }
                    }
                }
                .sortedBy { it.order }
    }

    /**
     * Channels are kept in ascending number order, so every filter below returns channels in that
     * order too.
     */
    private val channelsLazy = ApiClient.validPeriod.tempLazy {
        val basePath = ConfigRepository.config.content.url
        ApiClient.publicApi.getTvChannels(CustomerRepository.customer.serviceSpec)
                .blockingFirst()
                .also { channels ->
                    channels.forEach { channel ->
                        channel.logos.forEach { picture ->
                            picture.path = basePath + picture.path
                        }
                        channel.backgrounds.forEach { picture ->
                            picture.path = basePath + picture.path
                        }
                    }
                }
                .sortedBy { it.number }
    }

    /**
     * Reading any of these properties runs the blocking network call on the calling thread when no
     * value is cached.
     */
    val categories by categoriesLazy

    val genres by genresLazy

    val languages by languagesLazy

    val countries by countriesLazy

    val channels by channelsLazy

    /**
     * defer gives each subscriber its own subject and its own subscription to the user's history.
     */
    fun getRecommendedChannels(context: Context) = Observable.defer {
        val subject = BehaviorSubject.create<List<TvChannel>>()

        val userContent = UserContent.get(context)

        val updateChannels = {
            async(this) {
                // The blocking reads run inside await, so the async block does not block the
                // calling thread on them.
                val watched = await {
                    userContent.mostWatchedChannels.blockingFirst()
                }
                val recent = await {
                    userContent.recentChannels.blockingFirst()
                }.toMutableList()
                val popular = await { getPopularChannels() }

                // Most watched channels go right after the most recent one
                recent.let { list ->
                    if (list.isNotEmpty()) {
                        // For example, recent [R1, R2] and watched [W1] become [R1, W1, R2].
                        list.addAll(1, watched)
                    } else {
                        list.addAll(watched)
                    }

                    // Duplicates are removed before the list is cut to 20. For example, recent
                    // [A] and watched [A, B] give [A, A, B, ...], which becomes [A, B, ...].
                    list.plus(popular)
                            .distinctBy { it.id }
                            .subListOrLess(0, 20)
                }.let { subject.onNext(it) }
            }.onError { Log.e("TVRepository", it.toString(), it) }
        }

        // Each emission from either history stream triggers a full recomputation, which is then
        // pushed to the subject.
        val subscription = Observable.merge(userContent.recentChannels, userContent.mostWatchedChannels)
                .subscribe { updateChannels() }

        // Disposing the returned observable also disposes the history subscription, which would
        // otherwise keep triggering updates.
        subject.doOnDispose { subscription.dispose() }
    }

    fun invalidate() {
        categoriesLazy.invalidate()
        genresLazy.invalidate()
        languagesLazy.invalidate()
        countriesLazy.invalidate()
        channelsLazy.invalidate()
    }

    /**
     * Sorting by negated rating gives the highest ratings first; at most 10 channels are kept.
     */
    fun getPopularChannels() = channels.sortedBy { -it.rating }
            .subListOrLess(0, 10)

    fun getRelatedChannels(channelId: String): List<TvChannel> {
        val channel = getChannelById(channelId)
        // The channel itself is in each of its own categories, so it appears in the result, and a
        // channel sharing several categories appears several times until distinctBy.
        val related = channel.categories.map { getChannelsByCategory(it) }
                .flatten()
        return related.distinctBy { it.id }
                .sortedByDescending { it.rating }
                .subListOrLess(0, 20)
    }

    fun getLatestChannels() = channels.sortedByDescending { it.created }
            .subListOrLess(0, 10)

    fun getChannelsByCategory(id: String) = channels.filter { id in it.categories }

    fun getChannelsByGenre(id: String) = channels.filter { id in it.genres }

    fun getChannelsByCountry(id: String) = channels.filter { id in it.countries }

    fun getChannelsByLanguage(id: String) = channels.filter { id in it.languages }

    /**
     * Takes the first source of the first returned entry, so an empty response or an empty sources
     * list throws NoSuchElementException.
     */
    fun getChannelSource(id: String) =
            ApiClient.privateApi.getTvSourcesById(id)
                    .blockingFirst()
                    .first()
                    .sources.first()

    /**
     * A missing id is reported as an IOException, unlike getCategory and getGenre.
     */
    fun getChannelById(id: String) = channels.firstOrNull { it.id == id } ?: throw IOException("Channel $id not found")

    fun isFavorite(context: Context, id: String) = UserContent.get(context).isChannelFavorite(id)

    /**
     * first throws NoSuchElementException when no category has this id.
     */
    fun getCategory(id: String) = categories.first { it.id == id }

    fun getGenre(id: String) = genres.first { it.id == id }

}
