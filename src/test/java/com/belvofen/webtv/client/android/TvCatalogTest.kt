/*
 * Seeds the user's recent, favourite and most-watched channels, opens the TV catalog from the main
 * menu and checks its nine rows. Then it follows two clicks: a Popular card starts the player with
 * that row as its group, and a category card opens a catalog narrowed to it. Last, a recreated
 * catalog must still show its adapter in the fragment it restored.
 */
package com.belvofen.webtv.client.android

import android.widget.TextView
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.RowsFragment
import androidx.leanback.widget.ListRow
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category
import com.belvofen.webtv.client.api.entities.contentgroup.genre.Genre
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.dictionary.country.Country
import com.belvofen.webtv.client.api.entities.dictionary.language.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric

class TvCatalogTest : AppTestBase() {

    /** Each row's header and the names on its cards. */
    private fun row(row: ListRow) = row.headerItem.name to (0 until row.adapter.size()).map { j ->
        when (val item = row.adapter[j]) {
            is TvChannel -> item.title
            is Category -> item.title
            is Genre -> item.title
            is Language -> item.name
            is Country -> item.commonName
            else -> item.toString()
        }
    }

    /**
     * Reads listRowAdapter anew on each call, so a wait sees rows as they arrive. row() reads
     * headerItem.name with no null check, so a row without a header throws.
     */
    private fun rows(catalog: TvCatalogActivity) = (0 until catalog.listRowAdapter.size()).map { row(catalog.listRowAdapter[it] as ListRow) }

    @Test
    fun rowsOpenThePlayerAndFilteredCatalogs() {
        signIn()
        // ch-1, ch-2 and ch-3 come back as News One, Stadium and Info Paris in the Recent,
        // Favorites and Most watched rows, one seed per row.
        UserContent.get(app).addChannelToRecent("ch-1")
        UserContent.get(app).addChannelToFavorite("ch-2")
        // As left by a 10-minute session of ch-3
        app.getSharedPreferences("user_content", 0).edit().putStringSet("mostWatchedChannels", setOf("ch-3:600000")).commit()

        // The main menu's TV item
        TvCatalogActivity.start(launch())
        val catalog = follow(TvCatalogActivity::class.java)
        waitFor("the catalog rows") { rows(catalog).size == 9 }
        assertEquals(listOf(
                "Recent" to listOf("News One"),
                "Most watched" to listOf("Info Paris"),
                "Favorites" to listOf("Stadium"),
                "Popular" to listOf("Sport Premium", "Stadium", "News One", "Info Paris"),
                "Latest additions" to listOf("Sport Premium", "Info Paris", "Stadium", "News One"),
                "By Category" to listOf("News", "Sport"),
                "By Genre" to listOf("Information", "Games"),
                "By Language" to listOf("English", "French"),
                "By Country" to listOf("United States", "France")
        ), rows(catalog))

        // A channel of the Popular row plays with that row as the player's current group
        val popular = catalog.listRowAdapter[3] as ListRow
        // Card 1 of the Popular row is Stadium; the row is passed too, which is how the player
        // gets Popular as its current group.
        catalog.onItemClicked(null, popular.adapter[1], null, popular)
        val player = follow(TvChannelPlaybackActivity::class.java)
        // The player's rows sit in a platform RowsFragment, reached through fragmentManager rather
        // than the support manager.
        val playerRows = (player.fragmentManager.findFragmentById(R.id.rowsFragmentContainer) as RowsFragment).adapter
        waitFor("the player's rows") { playerRows.size() > 1 }
        assertEquals("Stadium", player.findViewById<TextView>(R.id.channelName).text.toString())
        // Row 1 of the player repeats the Popular row, with the cards in the same order.
        assertEquals("Popular" to listOf("Sport Premium", "Stadium", "News One", "Info Paris"), row(playerRows[1] as ListRow))

        // The user picks the News category
        val categories = catalog.listRowAdapter[5] as ListRow
        // Card 0 of the By Category row is News.
        catalog.onItemClicked(null, categories.adapter[0], null, categories)
        val news = follow(TvCatalogActivity::class.java)
        waitFor("the News rows") { rows(news).isNotEmpty() }
        assertEquals(listOf(
                "News Channels" to listOf("News One", "Info Paris"),
                "News By Language" to listOf("English", "French"),
                "News By Country" to listOf("United States", "France")
        ), rows(news))

        // Recreated, as on a configuration change, the catalog shows its rows in the fragment it restored
        val recreated = Robolectric.buildActivity(TvCatalogActivity::class.java, catalog.intent).setup().recreate().get()
        // setup() then recreate() on the first catalog's intent rebuilds it as a configuration
        // change would. assertSame then needs the restored BrowseSupportFragment to hold that very
        // adapter.
        waitFor("the rows again") { rows(recreated).size == 9 }
        assertSame(recreated.listRowAdapter, (recreated.supportFragmentManager.findFragmentById(R.id.content) as BrowseSupportFragment).adapter)
    }
}
