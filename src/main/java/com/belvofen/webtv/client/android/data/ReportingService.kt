/*
 * Declares the analytics events the app reports (login, channel and movie views, favorite changes,
 * movie watch time) and hands out one shared implementation. getInstance creates the backend on
 * its first call, picking it by build flavor, and returns that same object on every later call, so
 * the Context passed first is the one the implementation receives.
 */
package com.belvofen.webtv.client.android.data

import android.content.Context

import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

interface ReportingService {

    fun logLogin()

    fun logView(channel: TvChannel)


    fun logFavorite(tvChannel: TvChannel, isFavorite: Boolean)


    fun logMovieWatched(movie: VideoTitle, duration: Long)

    fun logView(movie: VideoTitle)

    fun logFavorite(movie: VideoTitle, isFavorite: Boolean)

    companion object {
        // Shared labels for the two content kinds; nothing in this interface reads them.
        const val TYPE_MOVIE = "Movie"
        const val TYPE_CHANNEL = "Tv Channel"

        // Stays null until the first getInstance call, then holds the one implementation for the
        // process.
        private var reportingServiceInstance: ReportingService? = null
        fun getInstance(context: Context): ReportingService {
            // BuildConfig.FLAVOR_mode is "atv", never "ftv", so the else branch runs and
            // Firebase is picked.
            if (reportingServiceInstance == null) {
                // Build flavor picks the reporting backend
                reportingServiceInstance = when (BuildConfig.FLAVOR_mode) {
                    "ftv" -> FabricReportingService(context)
                    else -> FirebaseReportingService(context)
                }
            }
            // Cannot be null here, because the branch above assigns the field whenever it was
            // null.
            return reportingServiceInstance!!
        }
    }
}
