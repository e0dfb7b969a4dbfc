/*
 * Schedules and posts TV channel recommendations. A boot broadcast sets a repeating alarm whose
 * PendingIntent targets this same receiver without an action. Each time the alarm fires, the
 * receiver takes the first list of recommended channels and posts one recommendation per channel,
 * each opening the channel through the search result activity.
 */
package com.belvofen.webtv.client.android.ui.leanback.broadcasts

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.data.providers.GlobalSearchProvider
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchResultResolverActivity
import com.belvofen.webtv.client.android.ui.leanback.util.RecommendationBuilder

import java.util.concurrent.TimeUnit

class BootupBroadcast : BroadcastReceiver() {

    companion object {
        /**
         * Delay before the first alarm is 5000 ms after boot; the private setter lets only this
         * class change it.
         */
        var INITIAL_DELAY: Long = TimeUnit.SECONDS.toMillis(5)
            private set
        /**
         * Repeat period is 1,800,000 ms; because the alarm is inexact, the system may shift
         * deliveries.
         */
        val UPDATE_INTERVAL: Long = TimeUnit.MINUTES.toMillis(30)
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                // The alarm calls this receiver back, without an action, to post the recommendations
                val update = PendingIntent.getBroadcast(context, 0, Intent(context, BootupBroadcast::class.java), 0)
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INITIAL_DELAY, UPDATE_INTERVAL, update)
            }
            // A null action marks the alarm's own intent; take(1) ends the subscription after the
            // first channel list.
            null -> TvRepository.getRecommendedChannels(context).take(1).subscribe { channels ->
                channels.forEachIndexed { index, channel ->
                    // Opens the channel as a global search result does
                    val open = Intent(Intent.ACTION_VIEW, GlobalSearchProvider.getUriForTvChannel(channel.id),
                        context, SearchResultResolverActivity::class.java)
                    // The list index is both the recommendation id and the PendingIntent request
                    // code, so the third channel uses 2 for each.
                    RecommendationBuilder().setId(index).setTitle(channel.title)
                        .setContentIntent(PendingIntent.getActivity(context, index, open, 0)).show(context)
                }
            }
        }
    }
}
