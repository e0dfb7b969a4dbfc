/*
 * Helpers shared by the player tests read the player from both ends. served() maps the stream URLs
 * the server answered back to channel ids, while the views give the shown channel name and the
 * video's aspect ratio. Keys go in as down-and-up pairs, and footer items are clicked through the
 * footer's listener, so each test can zap, open the footer and check that a switch reached the
 * server only when it should.
 */
package com.belvofen.webtv.client.android

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.leanback.app.RowsFragment
import androidx.leanback.widget.ListRow
import androidx.preference.ListPreference
import com.belvofen.webtv.client.android.data.Constants
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.ChannelNumberInputActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.LeanbackPreferencesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.PreferencesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.ChannelPreferencesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.widgets.ExoVideoView
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Runs the TV player as the app starts it, against the stand-in server. */
abstract class TvPlayerTestBase : AppTestBase() {

    /** The channels whose streams the server has served, in order. */
    fun served() = server.servedStreams.map { server.streams[it.substringAfterLast('/')]!!["id"].asString }

    fun press(activity: Activity, key: Int) {
        // Both halves are sent, so handlers acting on key down or on key up each see a full press.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
    }

    fun header(player: Activity) = player.findViewById<TextView>(R.id.channelName).text.toString()

    fun video(player: Activity) = player.findViewById<ExoVideoView>(R.id.videoView)

    /** Starts the player as a channel row does, with the channels by number as its zapping list. */
    fun play(index: Int): TvChannelPlaybackActivity {
        // With the whole channel list as the zapping list, index 0 starts on ch-1, News One.
        TvChannelPlaybackActivity.start(launch(), TvRepository.channels[index], "All", null, TvRepository.channels)
        return follow(TvChannelPlaybackActivity::class.java).also { player ->
            waitFor("the stream") { video(player).player.playbackState == Player.STATE_READY }
        }
    }

    /** Clicks an item of the player's footer row, as OK on it does. */
    fun clickFooter(player: Activity, row: Int, item: Int) {
        val rows = player.fragmentManager.findFragmentById(R.id.rowsFragmentContainer) as RowsFragment
        val listRow = rows.adapter[row] as ListRow
        rows.onItemViewClickedListener.onItemClicked(null, listRow.adapter[item], null, listRow)
    }
}

class TvPlaybackTest : TvPlayerTestBase() {

    @Test
    fun playZapAndFooterActions() {
        signIn()
        val player = play(0)
        assertEquals(listOf("ch-1"), served())
        assertEquals("News One", header(player))

        // Up moves to the next channel: ch-1 to ch-2, Stadium. Down twice from Stadium gives News
        // One, then Sport Premium.
        press(player, KeyEvent.KEYCODE_DPAD_UP)
        waitFor("the stream of Stadium") { served() == listOf("ch-1", "ch-2") }
        assertEquals("Stadium", header(player))

        // OK opens the footer; its actions row (favourite, channel settings, search) comes first
        press(player, KeyEvent.KEYCODE_DPAD_CENTER)
        // In the actions row, item 0 toggles the favourite, item 1 opens the channel settings and
        // item 2 opens search, whose mode extra must be 1.
        clickFooter(player, 0, 0)
        waitFor("the favourite mark") { player.findViewById<View>(R.id.favorite).visibility == View.VISIBLE }
        assertTrue(UserContent.get(app).isChannelFavorite("ch-2"))
        clickFooter(player, 0, 2)
        assertEquals(1, follow(SearchActivity::class.java).intent.getIntExtra("mode", 0))

        // Back hides the footer; down twice goes past the first channel to the last, which the
        // subscription does not cover
        press(player, KeyEvent.KEYCODE_BACK)
        press(player, KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor("News One") { header(player) == "News One" }
        press(player, KeyEvent.KEYCODE_DPAD_DOWN)
        // The sources route refuses it with 403, which the player tells in a toast
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("403") == true }
        // The header moves to the refused channel, but served() is unchanged: no stream was
        // fetched for it.
        assertEquals("Sport Premium", header(player))
        assertEquals(listOf("ch-1", "ch-2"), served())

        // Closed right after a zap, before the switching delay: the switch never runs
        TvChannelPlaybackActivity.start(launch(), TvRepository.channels[0], "All", null, TvRepository.channels)
        val closing = openStarted(TvChannelPlaybackActivity::class.java)
        waitFor("the stream of News One") { video(closing.get()).player.playbackState == Player.STATE_READY }
        val before = served()
        press(closing.get(), KeyEvent.KEYCODE_DPAD_UP)
        closing.pause().stop().destroy()
        // 5000 ms outruns the switching delay. The sleep and the last advance let leftover work
        // run, so the checks below would see a switch if one had happened.
        advance(5000)
        Thread.sleep(500)
        advance(100)
        var recent: List<String>? = null
        // take(1) keeps only the first list emitted. ch-1 first and served() unchanged show that
        // the zap to ch-2 never ran.
        UserContent.get(app).recentChannels.take(1).subscribe { list -> recent = list.map { it.id } }
        waitFor("the recent channels") { recent != null }
        assertEquals("ch-1", recent!!.first())
        assertEquals(before, served())
    }
}

/** The ways the player closes: a stream the server refuses, and nobody watching. */
class TvPlayerClosingTest : TvPlayerTestBase() {

    @Test
    fun inactivityGuardAndUnavailableStream() {
        signIn()
        var player = play(0)

        // Five hours without a key: a warning that counts down 10 s, then the player closes
        advance(Constants.INACTIVITY_TIMEOUT)
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("To cancel, press OK", shadowOf(warning).message)
        assertTrue(shadowOf(warning).title.startsWith("Playback will be stopped in"))
        // OK starts a new inactivity period
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Ten seconds after OK the player is still open, so OK cancelled the countdown. A full
        // timeout later a new dialog appears, and left unanswered it closes the player after ten
        // seconds.
        advance(10000)
        assertFalse(player.isFinishing)
        advance(Constants.INACTIVITY_TIMEOUT)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() !== warning)
        advance(10000)
        assertTrue(player.isFinishing)

        // A stream URL the server no longer knows answers 404. The server is held while the player
        // zaps to Stadium and asks for its source, and the URL goes before the player opens it.
        player = play(0)
        // The zap and a 1200 ms advance happen while the test holds the server's lock. After
        // release, the loop below polls real time for up to 15 s for ch-2's stream entry, then
        // deletes it, so the player's open of that URL gets 404.
        synchronized(server) {
            press(player, KeyEvent.KEYCODE_DPAD_UP)
            advance(1200)
        }
        val end = System.currentTimeMillis() + 15000
        while (server.streams.values.none { it["id"].asString == "ch-2" } && System.currentTimeMillis() < end) Thread.sleep(10)
        // Nothing is removed if ch-2 never appeared in time, and the dialog wait then fails.
        server.streams.values.removeIf { it["id"].asString == "ch-2" }
        waitFor("the dialog") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "This video is unavailable" }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the player to close") { player.isFinishing }
        // ch-1 twice, from the two play(0) calls, and never ch-2, whose entry was gone before it
        // was served; served() would throw on a missing entry.
        assertEquals(listOf("ch-1", "ch-1"), served())
    }
}

/** Job 8: digits typed anywhere open the channel with that number. */
class ChannelNumberInputTest : TvPlayerTestBase() {

    @Test
    fun digitsOpenTheChannelAndAWrongNumberIsSaid() {
        signIn()
        val menu = launch()
        // A digit on the main menu opens the number input. 0 then 3 shows "03", and OK opens ch-3,
        // Info Paris, and closes the input.
        press(menu, KeyEvent.KEYCODE_0)
        var input = follow(ChannelNumberInputActivity::class.java)
        press(input, KeyEvent.KEYCODE_3)
        assertEquals(listOf("03"), texts(input))
        press(input, KeyEvent.KEYCODE_DPAD_CENTER)
        val player = follow(TvChannelPlaybackActivity::class.java)
        waitFor("the stream of Info Paris") { served() == listOf("ch-3") }
        assertEquals("Info Paris", header(player))
        assertTrue(input.isFinishing)

        // No channel 9: after 3 s without a key the number is refused
        press(menu, KeyEvent.KEYCODE_9)
        input = follow(ChannelNumberInputActivity::class.java)
        waitFor("the refusal") { input.isFinishing }
        assertEquals("Wrong channel number", ShadowToast.getTextOfLatestToast())
    }
}

/** Job 9: the channel's own aspect ratio, set from the player's footer, and the global settings from there. */
class ChannelPreferencesTest : TvPlayerTestBase() {

    @Test
    fun channelAspectRatioAndGlobalSettings() {
        signIn()
        val player = play(0)
        // The channel inherits the global 16:9
        assertEquals(16f / 9, video(player).aspectRatio, 0.001f)
        // OK opens the footer; item 1 of its actions row opens this channel's settings.
        press(player, KeyEvent.KEYCODE_DPAD_CENTER)
        clickFooter(player, 0, 1)
        val settings = follow(ChannelPreferencesActivity::class.java)
        // The preference fragment is a child of the fragment in android.R.id.content; single()
        // throws unless there is exactly one.
        val screen = settings.fragmentManager.findFragmentById(android.R.id.content).childFragmentManager.fragments
                .filterIsInstance<LeanbackPreferencesActivity.PreferenceFragment>().single()
        // The user picks 4:3 for this channel
        val aspectRatio = screen.findPreference("aspect_ratio") as ListPreference
        // Setting value stores it without calling the change listener that a click would call, so
        // the wait below passes only if the player follows the stored preference. "1.3333334" is
        // how Float prints 4f / 3, and the wait compares with 4f / 3 exactly.
        aspectRatio.value = "1.3333334"
        waitFor("the new ratio") { video(player).aspectRatio == 4f / 3 }

        // The second preference of the screen opens the global settings at the tv_playback_ui
        // root.
        screen.onPreferenceTreeClick(screen.preferenceScreen.getPreference(1))
        assertEquals("tv_playback_ui", follow(PreferencesActivity::class.java).intent.getStringExtra("root"))
    }
}
