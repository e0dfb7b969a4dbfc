/*
 * Answers Android search-suggestion queries by matching the typed text against TV channels and
 * movies and returning rows in a MatrixCursor. query accepts only URIs registered in the matcher,
 * takes the last path segment as the search text, and searches only the content kinds the current
 * customer's services include. Each row's intent data is a content URI whose path is a ContentType
 * name followed by an item id. getContentType, getTvChannelForUri and getMovieByUri read such URIs
 * back, and the write operations all throw.
 */
package com.belvofen.webtv.client.android.data.providers

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.productsservices.service.ServiceType

import java.util.concurrent.TimeUnit

import kotlin.comparisons.compareBy

class GlobalSearchProvider : ContentProvider() {
    /**
     * The constant names form the first path segment of item URIs, so renaming one changes the
     * URIs and what getContentType can parse.
     */
    enum class ContentType {
        MOVIE, TV_CHANNEL
    }

    override fun insert(uri: Uri?, values: ContentValues?): Uri {
        throw UnsupportedOperationException()
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Anything other than the two registered suggest paths throws instead of giving an empty
        // result.
        if (URI_MATCHER.match(uri) != SEARCH_SUGGEST)
            throw IllegalArgumentException("Unknown URL $uri")
        val cursor = MatrixCursor(COLUMNS)
        // For the bare suggest path the last segment is the path name itself, so the query becomes
        // null and an empty cursor is returned; ".../search_suggest_query/news" yields "news".
        val query = uri.lastPathSegment.takeUnless { it == SearchManager.SUGGEST_URI_PATH_QUERY }
        if (query.isNullOrBlank())
            return cursor

        val customer = CustomerRepository.customer
        val hasLiveTv = customer.services.any { it.serviceType === ServiceType.LIVE_TV }
        val hasVod = customer.services.any { it.serviceType === ServiceType.VOD }

        if (hasLiveTv) {
            // A channel matches when its number equals the query exactly or its title contains it
            // ignoring case, so "5" matches channel 5 and any title containing "5"; results are
            // sorted by number, then title.
            TvRepository.channels
                    .filter { it.number.toString() == query || it.title.toLowerCase().contains(query.toLowerCase()) }
                    .sortedWith(compareBy<TvChannel>({ it.number }, { it.title.toLowerCase() }))
                    .forEach {
                        //title, uri, icon, is_live, duration, production_year
                        val imageUri = it.logos.firstOrNull()?.path?.let { Uri.parse(it) }
                        // Live rows get is_live 1 and zero for duration and year; channel 5 "News"
                        // shows as "5. News".
                        val row = arrayOf("${it.number}. ${it.title}", getUriForTvChannel(it.id), imageUri, 1, 0, 0)
                        cursor.addRow(row)
                    }
        }
        if (hasVod) {
            // Movie rows are added after all channel rows, so channels always come first in the
            // cursor.
            MovieRepository.findMovies(query).forEach { movie ->
                val durationMillis = TimeUnit.SECONDS.toMillis(movie.runtime.toLong())
                val imageUri = movie.posters.firstOrNull()?.path?.let { Uri.parse(it) }
                //title, uri, icon, is_live, duration, production_year
                val row = arrayOf(movie.title, getUriForMovie(movie.id), imageUri, 0, durationMillis, movie.year)
                cursor.addRow(row)
            }
        }
        return cursor
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun update(uri: Uri?, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun getType(uri: Uri): String {
        return when (URI_MATCHER.match(uri)) {
            SEARCH_SUGGEST -> SearchManager.SUGGEST_MIME_TYPE
            REFRESH_SHORTCUT -> SearchManager.SHORTCUT_MIME_TYPE
            else -> throw IllegalArgumentException("Unknown URL $uri")
        }
    }

    companion object {
        private val SEARCH_SUGGEST = 0
        private var REFRESH_SHORTCUT = 1

        private fun buildUriMatcher(): UriMatcher {
            return UriMatcher(UriMatcher.NO_MATCH).apply {
                addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST)
                addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST)
            }
        }

        /**
         * Every row array built in query follows this column order.
         */
        @SuppressLint("InlinedApi")
        private val COLUMNS = arrayOf(
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_IS_LIVE,
                SearchManager.SUGGEST_COLUMN_DURATION,
                SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR
        )
        /**
         * This must stay declared before URI_MATCHER, because buildUriMatcher reads it while the
         * companion initializes; later changes reach the item URIs but not the matcher.
         */
        var AUTHORITY = BuildConfig.AUTHORITY
        private val URI_MATCHER: UriMatcher = buildUriMatcher()

        fun getUriForTvChannel(channelId: String): Uri {
            return Uri.Builder()
                    .authority(AUTHORITY)
                    .path("${ContentType.TV_CHANNEL}/$channelId")
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .build()
        }

        /**
         * Only the last segment is used as the id; the type segment is not checked.
         */
        fun getTvChannelForUri(uri: Uri): TvChannel {
            return TvRepository.getChannelById(uri.lastPathSegment!!)
        }

        fun getMovieByUri(uri: Uri): VideoTitle {
            return MovieRepository.getMovie(uri.lastPathSegment!!)
        }

        fun getUriForMovie(movieId: String): Uri {
            return Uri.Builder()
                    .authority(AUTHORITY)
                    .path("${ContentType.MOVIE}/$movieId")
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .build()
        }

        /**
         * valueOf throws IllegalArgumentException when the first segment is not a ContentType
         * name.
         */
        fun getContentType(uri: Uri) = ContentType.valueOf(uri.pathSegments.first())
    }
}
