/*
 * Drives the details screen of mv-1 through its actions, its rows and the screens they open.
 * Before the movie is fetched, the test gives the first stub movie a synopsis. It then reads the
 * DetailsSupportFragment's adapter: row 0 is the overview holding the actions, and rows 1 to 3 are
 * the list rows compared through rows. The fragment's click handlers are called directly for
 * Favorites, Plot synopsis, Play, a trailer and a screenshot. The results are checked through
 * stored user content, analytics events, the alert dialog, started intents and the image requests
 * the server recorded.
 */
package com.belvofen.webtv.client.android

import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.ListRow
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.ImageViewerActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsReadMoreActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MoviePlayerActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.TrailerPlayerActivity
import com.belvofen.webtv.client.android.ui.leanback.fragments.vod.MovieDetailsFragment
import com.belvofen.webtv.client.api.entities.common.Picture
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.MediaClip
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@Config(qualifiers = "w960dp-h540dp-land-television")
class MovieDetailsTest : AppTestBase() {

    /** Each list row's header and what its cards name. */
    private fun rows(rows: ArrayObjectAdapter) = (1 until rows.size()).map { i ->
        val row = rows[i] as ListRow
        // The loop begins at index 1 to skip the overview row. Picture cards are named by their
        // last path segment, so the expectation does not depend on the image directory.
        row.headerItem.name to (0 until row.adapter.size()).map { j ->
            when (val item = row.adapter[j]) {
                is Picture -> item.path.substringAfterLast('/')
                is MediaClip -> item.title
                is VideoTitle -> item.title
                else -> item.toString()
            }
        }
    }

    /** The images the app has fetched from the server since the mark. */
    private fun imagesSince(mark: Int) = server.requests.drop(mark).filter { it.startsWith("GET img/") }

    /** Clears Fresco's caches, its disk cache at once rather than later on Fresco's own thread. */
    private fun clearImageCaches() {
        // Without this, an image already fetched for the Screenshots row could come from a cache,
        // the viewer would make no request, and imagesSince would never match.
        Fresco.getImagePipeline().clearCaches()
        Fresco.getImagePipelineFactory().mainFileCache.clearAll()
    }

    @Test
    fun detailsActionsRowsAndTheirScreens() {
        signIn()
        // The server data is edited before MovieRepository fetches the movie, so the Plot synopsis
        // action has this exact text to show.
        server.data.getAsJsonArray("movies")[0].asJsonObject.addProperty("synopsis", "A storm, a smuggling ring and one harbour master.")
        MovieDetailsActivity.start(launch(), MovieRepository.getMovie("mv-1"))
        val details = follow(MovieDetailsActivity::class.java)
        val fragment = details.supportFragmentManager.findFragmentById(R.id.detailsFragment) as MovieDetailsFragment
        val adapter = (fragment as DetailsSupportFragment).adapter as ArrayObjectAdapter
        // The four rows are the overview row plus the three list rows compared below.
        waitFor("the details rows") { adapter.size() == 4 }
        assertTrue(texts(details).contains("The Last Harbour"))
        val actions = (adapter[0] as DetailsOverviewRow).actionsAdapter
        // Actions are picked by index later on, so this order matters: 0 is Play, 2 is Favorites
        // and 3 is Plot synopsis.
        assertEquals(listOf("Play", "Trailer", "Favorites", "Plot synopsis"), (0 until actions.size()).map { (actions[it] as Action).label1 })
        assertEquals(listOf(
                "Screenshots" to listOf("mv-1-s1.png", "mv-1-s2.png"),
                "Trailers" to listOf("Trailer", "Teaser"),
                "Related" to listOf("Night Train", "Harbour Lights")
        ), rows(adapter))

        // Favorites: kept and reported; Plot synopsis: a dialog; Play: the player, resuming
        fragment.onActionClicked(actions[2] as Action)
        assertTrue(UserContent[app].isMovieFavorite("mv-1"))
        // Each entry of events is read as a pair of event name and bundle; the last one must be
        // ADD_TO_WISHLIST with isFavorite set.
        assertEquals(FirebaseAnalytics.Event.ADD_TO_WISHLIST, FirebaseAnalytics.events.last().first)
        assertTrue(FirebaseAnalytics.events.last().second.getBoolean("isFavorite"))
        fragment.onActionClicked(actions[3] as Action)
        assertEquals("A storm, a smuggling ring and one harbour master.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        fragment.onActionClicked(actions[0] as Action)
        var intent: Intent? = null
        // Each call to nextStartedActivity takes the next recorded intent. The loop therefore
        // keeps polling, skipping other intents, until the player's intent comes up.
        waitFor("start of the player") {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == MoviePlayerActivity::class.java.name
        }
        // The Play action must ask the player to resume from a kept position.
        assertTrue(intent!!.getBooleanExtra("resume", false))

        // Read more: the whole text and the movie's groups as chips; Back slides it out
        val more = details.findViewById<Button>(R.id.more)!!
        // Clicking a view that is not yet shown would test a state the user cannot reach, so the
        // test first waits for isShown.
        waitFor("the More button") { more.isShown }
        more.performClick()
        val readMore = follow(MovieDetailsReadMoreActivity::class.java)
        waitFor("the chips") { "Thriller" in texts(readMore) }
        // The long text expected here is the movie's description, not the synopsis set above, so
        // the read-more screen and the synopsis dialog read different fields.
        assertTrue(texts(readMore).containsAll(listOf("The Last Harbour", "105 min", "2016", "Thriller", "Action", "English", "United States",
                "A harbour master uncovers a smuggling ring on the night of the storm.")))
        readMore.onBackPressed()
        // isFinishing turns true only once the slide-out has run, not at the Back press, which is
        // why the test waits.
        waitFor("the panel to slide out") { readMore.isFinishing }

        // The second trailer of the Trailers row plays
        val trailers = adapter[2] as ListRow
        // Card 1 of the Trailers row is Teaser, the second clip. Its request carries index 1, so
        // trailer indices start at zero.
        fragment.onItemClicked(null, trailers.adapter[1], null, trailers)
        val trailer = follow(TrailerPlayerActivity::class.java)
        // 45,000 ms is the teaser's expected length, which tells it apart from the first trailer.
        waitFor("the teaser to play") { trailer.duration == 45_000L }
        assertTrue("GET movie/mv-1/trailers/1" in server.requests)
        assertTrue(texts(trailer).containsAll(listOf("The Last Harbour", "Teaser")))

        // The viewer opens on the clicked screenshot; RIGHT goes on to the next, round to the first
        val screenshots = adapter[1] as ListRow
        // Caches are cleared before each mark so that the next image has to be fetched again and
        // therefore shows up in server.requests.
        clearImageCaches()
        var mark = server.requests.size
        fragment.onItemClicked(null, screenshots.adapter[1], null, screenshots)
        val viewer = follow(ImageViewerActivity::class.java)
        // Exactly one image request since the mark, for s2, shows that the viewer opened on the
        // clicked card at index 1 and loaded nothing else.
        waitFor("the clicked screenshot") { imagesSince(mark) == listOf("GET img/movies/mv-1-s2.png") }
        clearImageCaches()
        mark = server.requests.size
        viewer.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // RIGHT from s2, the last of the two screenshots, wraps round to s1.
        waitFor("the next screenshot") { imagesSince(mark) == listOf("GET img/movies/mv-1-s1.png") }
    }
}
