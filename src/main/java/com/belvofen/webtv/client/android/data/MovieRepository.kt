/*
 * Fetches movie catalogue data from ApiClient and rewrites every image path so it begins with the
 * configured content URL. Categories, genres, languages and countries are loaded by tempLazy
 * holders built with ApiClient.validPeriod and read through the delegated properties. The `get…`
 * filters work on those lists, and invalidate() resets all four holders together. Movie-list and
 * single-movie calls fetch fresh data on each call, and blockingFirst() blocks the calling thread
 * until the Observable emits. Each fetch reads ConfigRepository and CustomerRepository at the
 * moment it runs, so the content URL and serviceSpec come from that moment.
 */
package com.belvofen.webtv.client.android.data

import com.belvofen.webtv.client.android.util.tempLazy
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.dictionary.country.Country
import com.belvofen.webtv.client.api.entities.dictionary.language.Language

object MovieRepository {
    /**
     * Category fetch: the server's order is kept, and the poster and background paths of each
     * category are prefixed in place.
     */
    private val categoriesLazy = tempLazy(ApiClient.validPeriod) {
        // Read once per fetch, so every picture in this batch gets the same prefix.
        val contentPath = ConfigRepository.config.content.url
        ApiClient.publicApi.getMovieCategories(CustomerRepository.customer.serviceSpec)
            .blockingFirst()
            .onEach { category ->
                category.posters.forEach { picture -> picture.path = contentPath + picture.path }
                category.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    /**
     * Genre fetch, handled like categories: server order kept, backgrounds and posters prefixed.
     */
    private val genresLazy = tempLazy(ApiClient.validPeriod) {
        val contentPath = ConfigRepository.config.content.url
        ApiClient.publicApi.getMovieGenres(CustomerRepository.customer.serviceSpec)
            .blockingFirst()
            .onEach { genre ->
                genre.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                genre.posters.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    /**
     * Languages have only images prefixed and are then sorted ascending by order; sortedBy is
     * stable, so entries with equal order keep the server's order.
     */
    private val languagesLazy = tempLazy(ApiClient.validPeriod) {
        val contentPath = ConfigRepository.config.content.url
        ApiClient.publicApi.getMovieLanguages(CustomerRepository.customer.serviceSpec)
            .blockingFirst()
            .onEach { language -> language.images.forEach { image -> image.path = contentPath + image.path } }
            .asSequence()
            .sortedBy { it.order }
            .toList()
    }

    /**
     * Countries are treated exactly like languages: images prefixed, then sorted by order.
     */
    private val countriesLazy = tempLazy(ApiClient.validPeriod) {
        val contentPath = ConfigRepository.config.content.url
        ApiClient.publicApi.getMovieCountries(CustomerRepository.customer.serviceSpec)
            .blockingFirst()
            .onEach { country -> country.images.forEach { image -> image.path = contentPath + image.path } }
            .asSequence()
            .sortedBy { it.order }
            .toList()
    }

    /**
     * Each property reads its value through its tempLazy holder, so the first read triggers the
     * blocking fetch above.
     */
    val categories by categoriesLazy
    val genres by genresLazy
    val languages by languagesLazy
    val countries by countriesLazy

    /**
     * The result keeps the cached list's order, not the order of ids; duplicate ids add nothing,
     * and an empty collection gives an empty list.
     */
    fun getCategories(ids: Collection<String>) = categories.filter { ids.contains(it.id) }
    fun getGenres(ids: Collection<String>) = genres.filter { ids.contains(it.id) }
    /**
     * Countries and languages match the given codes against their id field.
     */
    fun getCountries(codes: Collection<String>) = countries.filter { codes.contains(it.id) }
    fun getLanguages(codes: Collection<String>) = languages.filter { codes.contains(it.id) }

    /**
     * The title is placed unescaped between slashes with a trailing "i", so any characters it
     * contains reach the query as typed.
     */
    fun findMovies(title: String): List<VideoTitle> {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.publicApi.findMovies(CustomerRepository.customer.serviceSpec, "/$title/i", "-rating")
            .blockingFirst()
            .onEach {
                // Backgrounds, posters and screenshots are all prefixed, unlike the dictionary
                // lists, which carry only some of these picture kinds.
                it.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                it.posters.forEach { picture -> picture.path = contentPath + picture.path }
                it.screenshots.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    /**
     * sort and limit are passed through to the API unchanged.
     */
    fun getMovies(sort: String, limit: Int): List<VideoTitle> {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.publicApi
            .getMovies(CustomerRepository.customer.serviceSpec, sort, limit)
            .blockingFirst()
            .onEach {
                it.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                it.posters.forEach { picture -> picture.path = contentPath + picture.path }
                it.screenshots.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    /**
     * Unlike the list calls, no serviceSpec is passed; apply prefixes the single returned title in
     * place.
     */
    fun getMovie(id: String): VideoTitle {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.publicApi.getMovieById(id)
            .blockingFirst()
            .apply {
                backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                posters.forEach { picture -> picture.path = contentPath + picture.path }
                screenshots.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    /**
     * Uses privateApi and keeps only the first element of the emitted list; an empty list makes
     * first() throw NoSuchElementException.
     */
    fun getMovieSource(id: String) = ApiClient.privateApi.getMovieSource(id).blockingFirst().first()
    /**
     * Returns the whole emission as it arrives, with no path rewriting.
     */
    fun getMovieTrailerSource(id: String, index: Int) = ApiClient.privateApi.getMovieTrailerSource(id, index).blockingFirst()

    /**
     * With the default Int.MAX_VALUE as the limit, any cap on the result size is left to the
     * server.
     */
    fun getMoviesByCategory(categoryId: String, limit: Int = Int.MAX_VALUE): List<VideoTitle> {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.publicApi
            .getMoviesByCategory(CustomerRepository.customer.serviceSpec, categoryId, limit)
            .blockingFirst()
            .onEach {
                it.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                it.posters.forEach { picture -> picture.path = contentPath + picture.path }
                it.screenshots.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    fun getMoviesByGenre(genreId: String, limit: Int = Int.MAX_VALUE): List<VideoTitle> {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.publicApi
            .getMoviesByGenre(CustomerRepository.customer.serviceSpec, genreId, limit)
            .blockingFirst()
            .onEach {
                it.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                it.posters.forEach { picture -> picture.path = contentPath + picture.path }
                it.screenshots.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    fun getMoviesByLanguage(languageId: String, limit: Int = Int.MAX_VALUE): List<VideoTitle> {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.publicApi
            .getMoviesByLanguage(CustomerRepository.customer.serviceSpec, languageId, limit)
            .blockingFirst()
            .onEach {
                it.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                it.posters.forEach { picture -> picture.path = contentPath + picture.path }
                it.screenshots.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    fun getMoviesByCountry(countryId: String, limit: Int = Int.MAX_VALUE): List<VideoTitle> {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.publicApi
            .getMoviesByCountry(CustomerRepository.customer.serviceSpec, countryId, limit)
            .blockingFirst()
            .onEach {
                it.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                it.posters.forEach { picture -> picture.path = contentPath + picture.path }
                it.screenshots.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    /**
     * Unlike the other list calls, which default to Int.MAX_VALUE, this one defaults to a limit of
     * 20.
     */
    fun getRelatedMovies(movieId: String, limit: Int = 20): List<VideoTitle> {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.publicApi
            .getRelatedMovies(CustomerRepository.customer.serviceSpec, movieId, limit)
            .blockingFirst()
            .onEach {
                it.backgrounds.forEach { picture -> picture.path = contentPath + picture.path }
                it.posters.forEach { picture -> picture.path = contentPath + picture.path }
                it.screenshots.forEach { picture -> picture.path = contentPath + picture.path }
            }
    }

    /**
     * Resets only the four dictionary holders; the movie calls do not go through a holder and have
     * nothing here to reset.
     */
    fun invalidate() {
        categoriesLazy.invalidate()
        genresLazy.invalidate()
        countriesLazy.invalidate()
        languagesLazy.invalidate()
    }
}
