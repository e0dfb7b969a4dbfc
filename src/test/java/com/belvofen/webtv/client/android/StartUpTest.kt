/*
 * Signs in, launches the main menu and waits until its online fragment's adapter holds exactly
 * four rows. Each ListRow is then reduced to its header name and the title of each card, taken by
 * card type, and the whole list is compared with the expected rows.
 */
package com.belvofen.webtv.client.android

import android.view.MenuItem
import androidx.leanback.widget.ListRow
import com.belvofen.webtv.client.android.ui.leanback.activities.MainMenuActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.MoreMenuItemPresenter
import com.belvofen.webtv.client.api.entities.contentitem.ContentItem
import com.belvofen.webtv.client.api.entities.promo.Promo
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 1: the launcher opens the main menu, its rows from the server. */
class StartUpTest : AppTestBase() {

    @Test
    fun launcherOpensMainMenuWithServerRows() {
        signIn()
        val menu = launch() as MainMenuActivity
        val adapter = menu.onlineFragment.adapter
        waitFor("the menu rows") { adapter.size() == 4 }
        val rows = (0 until adapter.size()).map { i ->
            val row = adapter[i] as ListRow
            // headerItem may be null; the first row, of promos, has none, so its expected header
            // is null.
            row.headerItem?.name to (0 until row.adapter.size()).map { j ->
                when (val item = row.adapter[j]) {
                    is Promo -> item.title
                    is MenuItem -> item.title.toString()
                    is ContentItem -> item.title
                    is MoreMenuItemPresenter.Item -> "more"
                    else -> item.toString()
                }
            }
        }
        assertEquals(listOf(
                null to listOf("Watch Stadium", "Sport Plus"),
                "Northwind" to listOf("Television", "Movies", "Favorites", "Account details", "Settings", "Support", "About"),
                "Television" to listOf("Sport Premium", "Stadium", "News One", "Info Paris", "more"),
                "Movies" to listOf("Summer Of Kites", "The Last Harbour", "La Cuisine", "Night Train", "Harbour Lights", "more")
        ), rows)
        // The first four texts drawn on screen are checked as well as the adapter.
        assertEquals(listOf("Northwind", "Television", "Movies", "Television"), texts(menu).take(4))
    }
}
