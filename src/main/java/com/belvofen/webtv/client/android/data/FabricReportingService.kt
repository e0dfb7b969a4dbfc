/*
 * Reports app events through the Answers singleton from Crashlytics, with one call per
 * ReportingService method. Channel and movie views become content-view events, and favorites
 * become rating events. The stored context is used only to read the device id attached to login
 * events.
 */
package com.belvofen.webtv.client.android.data

import android.content.Context
import com.belvofen.webtv.client.android.util.UniqueId
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.LoginEvent
import com.crashlytics.android.answers.RatingEvent

class FabricReportingService(private val context: Context) : ReportingService {
    override fun logView(channel: TvChannel) {
        Answers.getInstance().logContentView(ContentViewEvent().putContentName(channel.title)
                .putContentType(ReportingService.TYPE_CHANNEL).putContentId(channel.id))
    }

    override fun logView(movie: VideoTitle) {
        Answers.getInstance().logContentView(ContentViewEvent().putContentType(ReportingService.TYPE_MOVIE)
                .putContentId(movie.id).putContentName(movie.title))
    }

    override fun logLogin() {
        // Every login is reported with the method "Login" and success true, and the device id is
        // attached under the custom attribute "udid".
        Answers.getInstance().logLogin(LoginEvent().putMethod("Login")
                .putCustomAttribute("udid", UniqueId.get(context)).putSuccess(true))
    }

    override fun logFavorite(tvChannel: TvChannel, isFavorite: Boolean) {
        // The favorite flag is mapped to a rating, so true gives 1 and false gives 0. Adding and
        // removing a favorite therefore share one event type.
        Answers.getInstance().logRating(RatingEvent().putRating(if (isFavorite) 1 else 0)
                .putContentName(tvChannel.title).putContentType(ReportingService.TYPE_CHANNEL).putContentId(tvChannel.id))
    }

    override fun logFavorite(movie: VideoTitle, isFavorite: Boolean) {
        Answers.getInstance().logRating(RatingEvent().putRating(if (isFavorite) 1 else 0)
                .putContentName(movie.title).putContentType(ReportingService.TYPE_MOVIE).putContentId(movie.id))
    }

    /**
     * Watch time goes out as a content-view event with a "watchTime" custom attribute, so it lands
     * in the same event type as logView(movie); the unit is whatever the caller passes.
     */
    override fun logMovieWatched(movie: VideoTitle, duration: Long) {
        Answers.getInstance().logContentView(ContentViewEvent().putContentType(ReportingService.TYPE_MOVIE)
                .putContentId(movie.id).putCustomAttribute("watchTime", duration)
                .putContentName(movie.title))
    }
}
