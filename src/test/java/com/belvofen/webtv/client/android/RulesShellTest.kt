/*
 * Checks the rules that other code relies on. These are the bit values and operators of
 * NetworkStatus, how CustomerRepository filters subscriptions by expiry and picks its polling
 * period, and Shell output draining. They also cover a channel's time shift in a half-hour zone,
 * BaseAdapter and ObservableArrayList as changeable lists, the state of two custom widgets, and
 * the shared movie card presenter. The private getPeriod is reached through reflection.
 */
package com.belvofen.webtv.client.android

import android.app.Activity
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService.NetworkStatus
import com.belvofen.webtv.client.android.services.network.and
import com.belvofen.webtv.client.android.services.network.or
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.services.network.xor
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.util.BaseAdapter
import com.belvofen.webtv.client.android.ui.leanback.widgets.CheckableFrameLayout
import com.belvofen.webtv.client.android.ui.leanback.widgets.FocusedButton
import com.belvofen.webtv.client.android.ui.leanback.widgets.FrescoImageCardView
import com.belvofen.webtv.client.android.ui.util.ObservableArrayList
import com.belvofen.webtv.client.android.util.Shell
import com.belvofen.webtv.client.android.util.timeShift
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.customer.Subscription
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubserver.StubServer
import java.util.TimeZone
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The rules the shell jobs rest on. */
class RulesShellTest : AppTestBase() {

    @Test
    fun networkStatusBits() {
        // The statuses the diagnostics builds layer by layer: devices and network, internet, public API, all
        val (network, internet, public, all) = listOf(15, 31, 191, 255)
        // 15 is INTERNET_UNAVAILABLE's 14 with bit 1 added.
        assertEquals(network, NetworkStatus.ACTIVE_NETWORK_DEVICES_AVAILABLE or NetworkStatus.INTERNET_UNAVAILABLE)
        // test holds when every bit of the left status is set in the right number. That is why
        // only 255 passes for ALL_SERVICES_AVAILABLE.
        assertEquals(listOf(false, false, false, true), listOf(network, internet, public, all).map { NetworkStatus.ALL_SERVICES_AVAILABLE test it })
        assertEquals(listOf(false, true, true, true), listOf(network, internet, public, all).map { NetworkStatus.INTERNET_AVAILABLE test it })
        // 255 xor 191 is 64, the one bit by which all differs from public.
        assertEquals(public, all xor NetworkStatus.PRIVATE_API_AVAILABLE)
        // Only the final status counts as available; a check in progress carries the CHECKING bit
        assertFalse(NetworkStatus.AVAILABLE test all)
        assertTrue(NetworkStatus.AVAILABLE test NetworkStatus.AVAILABLE.value)
        assertTrue(NetworkStatus.CHECKING test (all or NetworkStatus.CHECKING))
        // CHECKING shares no bit with 255, so a status still being checked can never equal a
        // finished one.
        assertEquals(0, all and NetworkStatus.CHECKING)
        // A zero-valued status is in every status
        assertTrue(NetworkStatus.NO_ACTIVE_NETWORK_DEVICES test 0 && NetworkStatus.NO_ACTIVE_NETWORK_DEVICES test all)
        // Each failure value adds one higher bit to the one before: 14, then plus 16 is 30, then
        // plus 32 is 62.
        assertEquals(listOf(14, 30, 62), listOf(NetworkStatus.INTERNET_UNAVAILABLE, NetworkStatus.CDN_SERVER_UNAVAILABLE,
                NetworkStatus.API_SERVER_UNAVAILABLE).map { it.value })
    }

    @Test
    fun subscriptionFiltersAndPollingPeriod() {
        signIn()
        // sub-1 is active for 60 days, sub-0 expired 100 days ago; two more expire in 5.5 days and in 12 hours
        val subscriptions = server.data.getAsJsonArray("subscriptions")
        for ((id, days) in listOf("sub-2" to 5.5, "sub-3" to 0.5)) {
            // Each new entry copies the first subscription through a JSON round trip, changing
            // only _id and expires. StubServer.date is given 5.5 and 0.5 days.
            subscriptions.add((JsonParser().parse(subscriptions[0].toString()) as JsonObject).apply {
                addProperty("_id", id)
                addProperty("expires", StubServer.date(days))
            })
        }
        // Takes the first list the stream emits and then disposes of the subscription, so a stream
        // that keeps polling stops.
        fun ids(stream: Observable<List<Subscription>>): List<Subscription> {
            var first: List<Subscription>? = null
            val disposable = stream.subscribe { first = it }
            waitFor("the subscriptions") { first != null }
            disposable.dispose()
            return first!!
        }
        val active = ids(CustomerRepository.getActiveSubscriptions())
        val expiring = ids(CustomerRepository.getExpiringSubscriptions(14, TimeUnit.DAYS))
        val expired = ids(CustomerRepository.getExpiredSubscriptions())
        // sub-2 and sub-3 are both active and expiring within 14 days, while sub-1's 60 days fall
        // outside that window.
        assertEquals(listOf(listOf("sub-1", "sub-2", "sub-3"), listOf("sub-2", "sub-3"), listOf("sub-0")),
                listOf(active, expiring, expired).map { list -> list.map { it.id } })

        // The next poll comes sooner the nearer the expiries: the average of 6 h under a day,
        // 1 day under 3 days, 3 days under 14 days, 1 day beyond; 1 hour without any
        val period = CustomerRepository::class.java.getDeclaredMethod("getPeriod", List::class.java).apply { isAccessible = true }
        // The active list has sub-1 at 60 days (1 day, 24 h), sub-2 at 5.5 days (3 days, 72 h) and
        // sub-3 at 12 hours (6 h), giving (24+72+6)/3 = 34 h. The expiring list gives (72+6)/2 =
        // 39 h. Expired sub-0 gives 1 day, and the empty list 1 hour. CustomerRepository is passed
        // as the receiver because it is an object.
        assertEquals(listOf((24 + 72 + 6) / 3 * HOUR_IN_MILLIS, (72 + 6) / 2 * HOUR_IN_MILLIS, DAY_IN_MILLIS, HOUR_IN_MILLIS),
                listOf(active, expiring, expired, emptyList()).map { period.invoke(CustomerRepository, it) })
    }

    @Test
    fun shellListsAndWidgets() {
        // Shell: an output larger than a pipe holds does not stall the command
        val output = FutureTask { Shell.exec("head -c 200000 /dev/zero | tr '\\0' x") }.also { thread(isDaemon = true) { it.run() } }
        assertEquals(200000, output.get(20, TimeUnit.SECONDS).length)

        // A channel's time shift, in a zone half an hour off UTC
        val zone = TimeZone.getDefault()
        // This zone is not a whole number of hours from UTC, and an offset of 120 must still show
        // +2. The finally block restores the default zone for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            assertEquals("+2", TvChannel().apply { offset = 120 }.timeShift)
        } finally {
            TimeZone.setDefault(zone)
        }

        // BaseAdapter: a view type per item; its iterators and sub-lists change the adapter itself
        val adapter = BaseAdapter<String, RecyclerView.ViewHolder> { parent, _ -> object : RecyclerView.ViewHolder(View(parent.context)) {} }
        adapter.addAll(listOf("a", "b", "c", "d", "e"))
        // The selector sets each item's view type: position % 2 gives 0, 1, 0, 1, 0, so position 1
        // has type 1.
        adapter.getItemType { position, _ -> position % 2 }
        assertEquals(1, adapter.getItemViewType(1))
        adapter.iterator().apply { next(); remove() }
        adapter.listIterator().apply { next(); set("B"); next(); remove() }
        adapter.subList(2, 3).clear()
        // Traced from a, b, c, d, e: the iterator removes a; the list iterator sets b to B and
        // removes c, leaving B, d, e; clearing subList(2, 3) drops e.
        assertEquals(listOf("B", "d"), adapter.toList())

        // ObservableArrayList: its list iterator changes the element it returned
        val list = ObservableArrayList(listOf("a", "b", "c"))
        // Traced from a, b, c: next gives a, which is set to A; add inserts x after it; next gives
        // b, which remove drops, leaving A, x, c.
        list.listIterator().apply { next(); set("A"); add("x"); assertEquals("b", next()); remove() }
        assertEquals(listOf("A", "x", "c"), list)

        // FocusedButton keeps its label, from a layout or set in code, until it is focused
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val box = LinearLayout(activity).also { activity.setContentView(it) }
        val inflated = FocusedButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Play").build())
        val coded = FocusedButton(activity).apply { text = "Stop" }
        box.addView(inflated)
        box.addView(coded)
        // Each button is focused in turn and its text read afterwards, so a label from an
        // attribute set and one set in code both survive focus.
        assertEquals(listOf("Play", "Stop"), listOf(inflated, coded).map { it.isFocusableInTouchMode = true; it.requestFocus(); it.text.toString() })

        // CheckableFrameLayout shows a new checked state at once
        val checkable = CheckableFrameLayout(activity).also { box.addView(it) }
        // drawableState is read straight after isChecked changes, with no layout pass in between.
        assertFalse(android.R.attr.state_checked in checkable.drawableState)
        checkable.isChecked = true
        assertTrue(android.R.attr.state_checked in checkable.drawableState)
    }

    @Test
    fun movieCardsShareOnePresenterAndKeepUpdating() {
        signIn()
        val (first, second) = listOf("mv-1", "mv-2").map { MovieRepository.getMovie(it) }
        // One presenter serves every movie card, so the cards' views are recycled
        val presenter = ItemPresenterSelector.getPresenter(first)
        // assertSame compares identity, so two equal but separate presenters would fail.
        assertSame(presenter, ItemPresenterSelector.getPresenter(second))
        // A card unbound leaves the other card's progress updating
        val parent = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        val (one, two) = List(2) { presenter.onCreateViewHolder(parent) }
        presenter.onBindViewHolder(one, first)
        presenter.onBindViewHolder(two, second)
        // Card one is unbound before the position changes, while card two stays bound and must
        // still receive the update.
        presenter.onUnbindViewHolder(one)
        UserContent.get(app).setMoviePlaybackPosition(second.id, TimeUnit.MINUTES.toMillis(50))
        // 50 minutes is 3,000,000 ms, compared as an Int with the card's progress.
        waitFor("the second card's progress") { (two.view as FrescoImageCardView).progress == TimeUnit.MINUTES.toMillis(50).toInt() }
    }
}
