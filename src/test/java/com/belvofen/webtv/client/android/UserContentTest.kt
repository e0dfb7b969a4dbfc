/*
 * Exercises UserContent's recent, favourite, most-watched and resume lists in one test, reading
 * each list by subscribing to its Observable until a value arrives. advance() moves the clock that
 * orders entries and measures sessions, so each expected order follows from the minutes advanced
 * before it. All steps share one UserContent and run in order, so later lists still hold the
 * channels and sessions that earlier steps left.
 */
package com.belvofen.webtv.client.android

import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.api.entities.contentitem.ContentItem
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

// UserContent reads the time with System.currentTimeMillis; instrumented, it gets the clock that advance() moves
@Config(instrumentedPackages = ["com.belvofen.webtv.client.android.data.UserContent"])
class UserContentTest : AppTestBase() {

    /** The ids of a list as the app's rows get it. */
    private fun ids(list: Observable<out List<ContentItem>>): List<String> {
        var items: List<ContentItem>? = null
        // The value seen when waitFor stops is kept, and the subscription is disposed so it does
        // not outlive the call.
        val subscription = list.subscribe { items = it }
        waitFor("the list") { items != null }
        subscription.dispose()
        return items!!.map { it.id }
    }

    private fun minutes(n: Long) = advance(TimeUnit.MINUTES.toMillis(n))

    @Test
    fun recentFavouriteMostWatchedAndResumeRules() {
        signIn()
        val content = UserContent.get(app)

        // Recent: newest first, each channel once, an unknown channel left out
        listOf("ch-1", "ch-9", "ch-2", "ch-1").forEach { content.addChannelToRecent(it); minutes(1) }
        // One minute apart, ch-1 added at minutes 0 and 3 keeps only its later time, so it ranks
        // ahead of ch-2 from minute 2.
        assertEquals(listOf("ch-1", "ch-2"), ids(content.recentChannels))

        // Favourite: a toggle answers the new state
        assertTrue(content.toggleFavoriteChannel("ch-3"))
        minutes(1)
        assertTrue(content.toggleFavoriteChannel("ch-2"))
        // ch-2 was toggled a minute after ch-3, so newest first gives ch-2, then ch-3.
        assertEquals(listOf("ch-2", "ch-3"), ids(content.favoriteChannels))
        assertFalse(content.toggleFavoriteChannel("ch-3"))
        assertFalse(content.isChannelFavorite("ch-3"))

        // Most watched: only sessions over 2 minutes count, summed per channel, longest first
        val watch = { id: String, n: Long -> content.startChannelTracking(id); minutes(n); content.stopChannelTracking() }
        watch("ch-1", 3)
        watch("ch-2", 2)
        watch("ch-3", 4)
        watch("ch-1", 3)
        // ch-1 sums 3 + 3 = 6 minutes, ch-3 has 4, and ch-2's 2 minutes is not over 2, so it
        // counts nothing.
        assertEquals(listOf("ch-1", "ch-3"), ids(content.mostWatchedChannels))
        // A channel last watched more than 5 days ago drops out
        advance(TimeUnit.DAYS.toMillis(5))
        watch("ch-3", 3)
        // Five days on, ch-1's sessions are too old, while ch-3's new 3-minute session keeps it
        // listed.
        assertEquals(listOf("ch-3"), ids(content.mostWatchedChannels))

        // Resume: a position under 2 minutes starts over and leaves no unfinished movie
        content.setMoviePlaybackPosition("mv-2", TimeUnit.MINUTES.toMillis(50))
        assertEquals(TimeUnit.MINUTES.toMillis(50), content.getMoviePlaybackPosition("mv-2").blockingFirst())
        assertEquals(listOf("mv-2"), ids(content.unfinishedMovies))
        // 90 seconds is under 2 minutes, so the position reads back as 0 and mv-2 leaves the
        // unfinished list.
        content.setMoviePlaybackPosition("mv-2", TimeUnit.SECONDS.toMillis(90))
        assertEquals(0L, content.getMoviePlaybackPosition("mv-2").blockingFirst())
        assertEquals(listOf<String>(), ids(content.unfinishedMovies))
    }
}
