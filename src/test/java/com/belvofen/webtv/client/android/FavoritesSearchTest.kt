/*
 * Covers favourites and search: the favourites screen's rows against the customer's services,
 * in-app search in its modes, and system search through the content provider and the resolver
 * activity. Tests act as a user would: they open the main menu, click texts and cards, and type.
 * They then compare rows as pairs of header and titles through rowsOf. Activities the app starts
 * are caught as intents by startedIntent or opened by follow. clickText and clickItem search the
 * view tree for what a press of the remote would reach.
 */
package com.belvofen.webtv.client.android

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.leanback.R as LR
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.FavoritesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.MainMenuActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchResultResolverActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.customer.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

// Jobs 17-19. One class a case: each class runs in its own JVM, as the app keeps process-wide state.

@Config(qualifiers = "w960dp-h540dp-land-television")
class FavoritesTest : AppTestBase() {

    /**
     * Favourites are added before the menu opens, then the rows are checked with and without the
     * VOD service.
     */
    @Test
    fun favouriteRowsFollowTheCustomersServices() {
        signIn()
        UserContent.get(app).addChannelToFavorite("ch-2")
        UserContent.get(app).addMovieToFavorite("mv-1")
        val menu = openMenu()
        clickText(menu, "Favorites")
        var favorites = follow(FavoritesActivity::class.java)
        // Rows load in the background, so the test waits for their count.
        waitFor("both rows") { rowsOf(favorites.listRowAdapter).size == 2 }
        assertEquals(listOf("TV channels" to listOf("Stadium"), "Movies" to listOf("The Last Harbour")), rowsOf(favorites.listRowAdapter))
        clickItem(favorites) { it is TvChannel }
        // The player's intent is only inspected, not opened, so no playback starts.
        val player = startedIntent(TvChannelPlaybackActivity::class.java)
        assertEquals("ch-2", (player.getSerializableExtra("channel") as TvChannel).id)
        // extraTitle tells the player it was started from favourites.
        assertEquals("Favorites", player.getStringExtra("extraTitle"))

        // Without the VOD service the movies row is left out, favourites or not
        server.data.getAsJsonObject("customer").getAsJsonArray("services").remove(1)
        // Dropped so that the next favourites screen fetches the changed customer.
        CustomerRepository.invalidate()
        // The first menu is still open and is clicked again.
        clickText(menu, "Favorites")
        favorites = follow(FavoritesActivity::class.java)
        waitFor("the TV row") { rowsOf(favorites.listRowAdapter).isNotEmpty() }
        // The TV row can show before a movies row would; a further second lets any late row arrive
        // before its absence is checked.
        advance(1000)
        assertEquals(listOf("TV channels" to listOf("Stadium")), rowsOf(favorites.listRowAdapter))
    }
}

@Config(qualifiers = "w960dp-h540dp-land-television")
class SearchTest : AppTestBase() {

    @Test
    fun searchFromTheMenuFindsChannelsAndMovies() {
        signIn()
        val menu = openMenu()
        // The menu's search orb starts the search screen.
        menu.findViewById<View>(R.id.browse_orb).performClick()
        val search = follow(SearchActivity::class.java)
        // Typing a query is enough; nothing is submitted.
        type(search, "in")
        waitFor("the results") { rowsOf(search.getResultsAdapter()).size == 2 }
        // The expected rows show a match regardless of case: the query "in" finds Info Paris as
        // well as La Cuisine and Night Train.
        assertEquals(listOf("TV channels" to listOf("Info Paris"), "Movies" to listOf("La Cuisine", "Night Train")),
                rowsOf(search.getResultsAdapter()))
        clickItem(search) { it is VideoTitle && it.title == "Night Train" }
        // The details screen receives the chosen movie, mv-2, as its serializable extra.
        assertEquals("mv-2", (startedIntent(MovieDetailsActivity::class.java).getSerializableExtra("movie") as VideoTitle).id)
    }
}

@Config(qualifiers = "w960dp-h540dp-land-television")
class SearchModesTest : AppTestBase() {

    @Test
    fun modeOneSearchesChannelsAndModeTwoMovies() {
        signIn()
        val menu = openMenu()
        // As the TV catalog and the player start it
        SearchActivity.start(menu, 1)
        val tvSearch = follow(SearchActivity::class.java)
        type(tvSearch, "in")
        waitFor("the results") { rowsOf(tvSearch.getResultsAdapter()).isNotEmpty() }
        // Uses the same query as SearchTest, but only the channels row is expected.
        assertEquals(listOf("TV channels" to listOf("Info Paris")), rowsOf(tvSearch.getResultsAdapter()))
        // As the movie catalog starts it
        SearchActivity.start(menu, 2)
        val movieSearch = follow(SearchActivity::class.java)
        type(movieSearch, "in")
        waitFor("the results") { rowsOf(movieSearch.getResultsAdapter()).isNotEmpty() }
        // Only the movies row is expected, with the same two titles the full search found.
        assertEquals(listOf("Movies" to listOf("La Cuisine", "Night Train")), rowsOf(movieSearch.getResultsAdapter()))
    }
}

@Config(qualifiers = "w960dp-h540dp-land-television")
class SystemSearchTest : AppTestBase() {

    @Test
    fun systemSearchSuggestsAndOpensTheResult() {
        signIn()
        // The query "2" yields a single row, for ch-2; columns 0, 1 and 3 are compared and column
        // 2 is left out.
        assertEquals(listOf(listOf("2. Stadium", "content://zaaptv/TV_CHANNEL/ch-2", "1")),
                suggest("2").map { it.subList(0, 2) + it[3] })
        // Two movies contain "harbour", matched regardless of case, each with its content uri.
        assertEquals(listOf("The Last Harbour" to "content://zaaptv/MOVIE/mv-1", "Harbour Lights" to "content://zaaptv/MOVIE/mv-5"),
                suggest("harbour").map { it[0] to it[1] })
        // The system opens a chosen suggestion as VIEW on its data, in the searchable activity
        val resolver = open<SearchResultResolverActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("content://zaaptv/MOVIE/mv-5"))
                .setClass(app, SearchResultResolverActivity::class.java))
        assertEquals("mv-5", (startedIntent(MovieDetailsActivity::class.java).getSerializableExtra("movie") as VideoTitle).id)
        // After starting the details screen, the resolver finishes itself.
        waitFor("the resolver to close") { resolver.isFinishing }
    }
}

@Config(qualifiers = "w960dp-h540dp-land-television")
class SystemSearchErrorTest : AppTestBase() {

    @Test
    fun blankQueryAndUnknownResult() {
        signIn()
        // A blank query gives no suggestions at all.
        assertEquals(emptyList<Any>(), suggest(" "))
        // mv-9 names no movie the server knows.
        val resolver = open<SearchResultResolverActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("content://zaaptv/MOVIE/mv-9"))
                .setClass(app, SearchResultResolverActivity::class.java))
        waitFor("the resolver to close") { resolver.isFinishing }
        // The unknown id ends in a toast rather than a screen.
        assertEquals("Movie not found", ShadowToast.getTextOfLatestToast())
        // Nothing was started: the queue of started activities is empty.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

/** Asks the provider for suggestions as the system search does: by its authority, off the main thread. */
private fun AppTestBase.suggest(query: String): List<List<String?>> {
    // The query goes in the uri's last segment; Uri.encode escapes it, so " " is sent as %20.
    val uri = Uri.parse("content://zaaptv/${SearchManager.SUGGEST_URI_PATH_QUERY}/${Uri.encode(query)}")
    var rows = listOf<List<String?>>()
    // The provider is queried from a separate thread; join waits for it and also makes the rows
    // written there visible here.
    thread {
        app.contentResolver.query(uri, null, null, null, null)!!.use { c ->
            rows = (0 until c.count).map { c.moveToPosition(it); (0 until c.columnCount).map { i -> c.getString(i) } }
        }
    }.join()
    return rows
}

/** Types into the search bar as the on-screen keyboard does. */
private fun type(search: Activity, text: String) = search.findViewById<EditText>(LR.id.lb_search_text_editor).setText(text)

/** Opens the main menu as the launcher does and waits for its rows. */
internal fun AppTestBase.openMenu(): MainMenuActivity {
    // The cast fails the test if the launcher activity is not the main menu.
    val menu = launch() as MainMenuActivity
    // The test waits up to 30 seconds for the menu's rows instead of the default 15.
    waitFor("the menu rows", 30000) { "Favorites" in texts(menu) }
    return menu
}

/** The rows as shown: each header with the titles of its items. */
internal fun rowsOf(rows: ObjectAdapter) = (0 until rows.size()).mapNotNull { rows[it] as? ListRow }.map { row ->
    row.headerItem.name to (0 until row.adapter.size()).map { i ->
        row.adapter[i].let { (it as? TvChannel)?.title ?: (it as? VideoTitle)?.title ?: (it as? Subscription)?.products?.first()?.title ?: it.toString() }
    }
}

/** Waits for the app to start an activity of that class and gives its intent, without opening it. */
internal fun AppTestBase.startedIntent(type: Class<out Activity>): Intent {
    var intent: Intent? = null
    waitFor("start of ${type.simpleName}") {
        // Polls the same way as follow: intents of other classes are taken off the queue and lost.
        intent = shadowOf(app).nextStartedActivity
        intent != null && intent!!.component?.className == type.name
    }
    // The intent is returned unopened, so its extras can be checked.
    return intent!!
}

/** Clicks the shown view that holds the text, as the remote's centre key does, and gives that text's view. */
internal fun clickText(activity: Activity, text: String): TextView {
    // Searches shown views depth-first; the first whose whole text equals the wanted text wins.
    fun find(view: View): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    // A missing text fails the test with an assertion error that names it.
    val textView = find(activity.window.decorView) as TextView? ?: throw AssertionError("\"$text\" is not shown")
    var view: View = textView
    // Climbs to the nearest ancestor with a click listener, since the text view itself may have
    // none.
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
    // Returns the text view, not the clicked ancestor, so callers can use it as the field it is.
    return textView
}

/** Clicks the shown card of a row whose item matches, as the remote's centre key does. */
internal fun clickItem(activity: Activity, match: (Any?) -> Boolean) {
    // Only direct children of a RecyclerView are tested; their ItemBridgeAdapter holder carries
    // the row's item.
    fun find(view: View): View? {
        if (view.parent is RecyclerView) {
            val holder = (view.parent as RecyclerView).getChildViewHolder(view)
            // The presenter's own view, the card itself, is what gets clicked.
            if (holder is ItemBridgeAdapter.ViewHolder && match(holder.item)) return holder.viewHolder.view
        }
        // Otherwise it descends into the children depth-first, and the first match found is used.
        return (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { find(group.getChildAt(it)) }.firstOrNull() }
    }
    (find(activity.window.decorView) ?: throw AssertionError("no such item shown")).performClick()
}
