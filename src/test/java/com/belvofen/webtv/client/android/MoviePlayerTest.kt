/*
 * Plays mv-1 from the main menu and checks what the player keeps and reports: the duration, the
 * recents entry, the saved position, the unfinished entry and two analytics events. It then checks
 * that the movie resumes on a second open, and starts over when it was stopped a minute before the
 * end. Finally it checks that a movie outside the subscription is refused with HTTP 403. Each
 * start goes through player(), which catches the intent the app started and builds the activity
 * with a Robolectric controller. That controller lets close run Back and then the pause, stop and
 * destroy steps.
 */
package com.belvofen.webtv.client.android

import android.content.Intent
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MoviePlayerActivity
import com.belvofen.webtv.client.android.ui.leanback.widgets.ExoVideoView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w960dp-h540dp-land-television")
class MoviePlayerTest : AppTestBase() {

    /**
     * This is the same user_content preferences file, opened in private mode, in which the
     * assertions look for the keys the player writes.
     */
    private val stored get() = app.getSharedPreferences("user_content", 0)

    /** Opens the player the app started, keeping its controller so that Back can close it. */
    private fun player(): ActivityController<MoviePlayerActivity> {
        var intent: Intent? = null
        waitFor("start of the player") {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == MoviePlayerActivity::class.java.name
        }
        // The activity is built from the captured intent, so it receives the extras the app
        // passed, and the controller drives its lifecycle.
        return Robolectric.buildActivity(MoviePlayerActivity::class.java, intent).setup()
    }

    private fun position(player: ActivityController<MoviePlayerActivity>) =
            player.get().findViewById<ExoVideoView>(R.id.videoView)!!.player.currentPosition

    private fun close(player: ActivityController<MoviePlayerActivity>) {
        player.get().onBackPressed()
        // Back alone does not take a Robolectric activity through its lifecycle, so the controller
        // calls pause, stop and destroy in that order.
        player.pause().stop().destroy()
    }

    @Test
    fun playsResumesAndReports() {
        signIn()
        val menu = launch()
        val movie = MovieRepository.getMovie("mv-1")
        MoviePlayerActivity.start(menu, movie, true)
        var player = player()
        // 6,300,000 ms is 105 minutes, the running time the details screen shows for this movie.
        waitFor("the movie to play") { player.get().duration == 6300_000L }
        assertTrue(server.servedStreams.isNotEmpty())
        // The subtitle comes from its own calls, which may end after the stream starts
        waitFor("the titles") { texts(player.get()).containsAll(listOf("The Last Harbour", "Thriller, Action, United States")) }
        // Recent entries are stored as strings that begin with the movie id followed by a colon.
        assertTrue(stored.getStringSet("recentMovies", null)!!.any { it.startsWith("mv-1:") })

        // Ten minutes watched, then Back: the position is kept and the watch reported
        advance(600_000)
        close(player)
        // The comparison is made as doubles with a 5-second tolerance, because the saved position
        // can drift slightly from the 600,000 ms advanced.
        assertEquals(600_000.0, stored.getLong("movie_mv-1_playback_position", 0).toDouble(), 5000.0)
        assertTrue(stored.getStringSet("unfinishedMovies", null)!!.any { it.startsWith("mv-1:") })
        val events = FirebaseAnalytics.events.filter { it.second?.getString(FirebaseAnalytics.Param.ITEM_ID) == "mv-1" }
        // There are two VIEW_ITEM events for mv-1, and the second one carries watchTime.
        assertEquals(listOf(FirebaseAnalytics.Event.VIEW_ITEM, FirebaseAnalytics.Event.VIEW_ITEM), events.map { it.first })
        assertEquals(600_000.0, events[1].second.getLong("watchTime").toDouble(), 5000.0)

        // Opened again, it resumes there; watched on to a minute before the end, it starts over
        MoviePlayerActivity.start(menu, movie, true)
        player = player()
        waitFor("the movie to resume") { player.get().duration > 0 }
        assertTrue(position(player) >= 600_000)
        // 600,000 plus 5,640,000 is 6,240,000 ms, one minute before the 6,300,000 ms end. The next
        // open therefore starts over, at a position under 60,000 ms.
        advance(5_640_000)
        close(player)
        MoviePlayerActivity.start(menu, movie, true)
        player = player()
        waitFor("the movie to start") { player.get().duration > 0 }
        assertTrue(position(player) < 60_000)
        close(player)

        // A movie the subscription does not include: its source is refused and the player says so
        (server.data.getAsJsonArray("movies")[2].asJsonObject).add("packages", JsonArray().apply { add(JsonPrimitive("pkg-premium")) })
        MoviePlayerActivity.start(menu, MovieRepository.getMovie("mv-3"), true)
        player()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("HTTP 403") == true }
    }
}
