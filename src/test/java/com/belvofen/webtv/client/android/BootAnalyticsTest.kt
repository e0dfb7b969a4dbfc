/*
 * Checks two things the app does outside any screen. The boot broadcast schedules a repeating
 * alarm that posts channel recommendations. A completed sign-in logs one LOGIN event to analytics
 * with the device's id. Both run against the StubServer after AppTestBase has pointed the app at
 * it.
 */
package com.belvofen.webtv.client.android

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.SystemClock
import com.belvofen.webtv.client.android.auth.AuthorizationActivity
import com.belvofen.webtv.client.android.data.providers.GlobalSearchProvider
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchResultResolverActivity
import com.belvofen.webtv.client.android.ui.leanback.broadcasts.BootupBroadcast
import com.belvofen.webtv.client.android.util.UniqueId
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RecommendationsTest : AppTestBase() {

    @Test
    fun bootSchedulesRecommendationsOfTheRecommendedChannels() {
        signIn()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Runs the broadcast's work without moving the clock, so the alarm's delay is still
        // measured from the same moment.
        advance(0)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(BootupBroadcast.UPDATE_INTERVAL, alarm.interval)
        assertEquals(BootupBroadcast.INITIAL_DELAY, alarm.triggerAtTime - SystemClock.elapsedRealtime())

        // The alarm goes off: the recommended channels (here the most popular) become recommendations
        alarms.fireAlarm(alarm)
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // The recommendations are posted after the alarm's work completes, so the test waits for
        // their count.
        waitFor("the recommendations") { shadowOf(notifications).size() == 4 }
        val posted = (0..3).map { shadowOf(notifications).getNotification(it) }
        // The four titles are compared by index, in the order they were posted.
        assertEquals(listOf("Sport Premium", "Stadium", "News One", "Info Paris"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) })
        assertTrue(posted.all { it.channelId == "recommendation" && it.category == Notification.CATEGORY_RECOMMENDATION })
        assertEquals(app.getString(R.string.recommendations), notifications.getNotificationChannel("recommendation").name)

        // Choosing one opens its channel
        posted[0].contentIntent.send()
        assertEquals(GlobalSearchProvider.getUriForTvChannel("ch-4"), follow(SearchResultResolverActivity::class.java).intent.data)
    }
}

class AnalyticsTest : AppTestBase() {

    @Test
    fun signInIsReportedToAnalytics() {
        launch()
        val signIn = follow(AuthorizationActivity::class.java)
        clickText(signIn, "Proceed")
        // Once a code is recorded, the sign-in screen has asked the server for one; the latest is
        // approved.
        waitFor("the sign-in code") { server.userCodes.isNotEmpty() }
        server.approve(server.userCodes.last())
        waitFor("the sign-in to end") { signIn.isFinishing }
        // single fails unless exactly one LOGIN event was logged.
        val login = FirebaseAnalytics.events.single { it.first == FirebaseAnalytics.Event.LOGIN }
        // The event's UDID parameter must equal the app's unique id.
        assertEquals(UniqueId.get(app), login.second.getString("UDID"))
    }
}
