/*
 * Reports the same app events as the ReportingService interface to Firebase Analytics. Each method
 * builds a fresh Bundle with item id, name and the channel or movie content type, then logs it
 * under a standard Firebase event name. Views and watched movies use VIEW_ITEM, favorites use
 * ADD_TO_WISHLIST, and logins use LOGIN with the device id.
 */
package com.belvofen.webtv.client.android.data

import android.content.Context
import android.os.Bundle
import com.belvofen.webtv.client.android.util.UniqueId
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseReportingService(private val context: Context) : ReportingService {
    /**
     * The analytics instance is fetched once, at construction, and reused by every log call.
     */
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun logView(channel: TvChannel) {
        val item = Bundle()
        item.putString(FirebaseAnalytics.Param.ITEM_ID, channel.id)
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.title)
        item.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ReportingService.TYPE_CHANNEL)
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, item)
    }

    override fun logView(movie: VideoTitle) {
        val item = Bundle()
        item.putString(FirebaseAnalytics.Param.ITEM_ID, movie.id)
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, movie.title)
        item.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ReportingService.TYPE_MOVIE)
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, item)
    }

    override fun logLogin() {
        val login = Bundle()
        // The device id goes under the custom key "UDID", while the Answers-based reporter uses
        // "udid". Queries across both backends need to match the case of each.
        login.putString("UDID", UniqueId.get(context))
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, login)
    }

    override fun logFavorite(tvChannel: TvChannel, isFavorite: Boolean) {
        val item = Bundle()
        item.putString(FirebaseAnalytics.Param.ITEM_ID, tvChannel.id)
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, tvChannel.title)
        item.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ReportingService.TYPE_CHANNEL)
        // Both adding and removing a favorite are logged as ADD_TO_WISHLIST. Only this boolean
        // tells them apart, so reports counting wishlist adds must filter on it.
        item.putBoolean("isFavorite", isFavorite)
        analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, item)
    }

    override fun logFavorite(movie: VideoTitle, isFavorite: Boolean) {
        val item = Bundle()
        item.putString(FirebaseAnalytics.Param.ITEM_ID, movie.id)
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, movie.title)
        item.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ReportingService.TYPE_MOVIE)
        item.putBoolean("isFavorite", isFavorite)
        analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, item)
    }

    override fun logMovieWatched(movie: VideoTitle, duration: Long) {
        val item = Bundle()
        item.putString(FirebaseAnalytics.Param.ITEM_ID, movie.id)
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, movie.title)
        item.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ReportingService.TYPE_MOVIE)
        // A finished viewing is logged under the same VIEW_ITEM event as logView(movie) and
        // differs only by the extra "watchTime" long.
        item.putLong("watchTime", duration)
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, item)
    }
}
