/*
 * Robolectric test that signs in, marks one movie as recent and another as favourite, opens the
 * movie catalog and checks its seven rows, in order, with the names on their cards. It then clicks
 * the Drama card of the Categories row and checks the category page that opens. The rows helper
 * turns the catalog's adapter into pairs of header and card names, so a single equality assertion
 * covers both order and content.
 */
package com.belvofen.webtv.client.android

import androidx.leanback.widget.ListRow
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCategoriesActivity
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category
import com.belvofen.webtv.client.api.entities.contentgroup.genre.Genre
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.dictionary.language.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * These qualifiers give a 960 by 540 dp landscape television screen, so the Leanback layouts for
 * TV are the ones inflated.
 */
@Config(qualifiers = "w960dp-h540dp-land-television")
class MovieCatalogTest : AppTestBase() {

    /** Each row's header and the names on its cards. */
    private fun rows(catalog: MovieCatalogActivity) = (0 until catalog.listRowAdapter.size()).map { i ->
        val row = catalog.listRowAdapter[i] as ListRow
        // A card's label depends on its type: the title for movies, categories and genres, and the
        // name for languages. Any other type falls back to toString, so every card still yields a
        // string to compare.
        row.headerItem.name to (0 until row.adapter.size()).map { j ->
            when (val item = row.adapter[j]) {
                is VideoTitle -> item.title
                is Category -> item.title
                is Genre -> item.title
                is Language -> item.name
                else -> item.toString()
            }
        }
    }

    @Test
    fun catalogRowsAndCategoryGrid() {
        signIn()
        // These two calls give the single cards of the Recent and Favorite movies rows in the
        // expected list below.
        UserContent[app].addMovieToRecent("mv-4")
        UserContent[app].addMovieToFavorite("mv-2")

        MovieCatalogActivity.start(launch())
        val catalog = follow(MovieCatalogActivity::class.java)
        // Seven rows are not enough on their own, because a row can already exist while a card
        // still reads Loading. The wait therefore also requires that no card name contains that
        // word.
        waitFor("the catalog rows") { rows(catalog).size == 7 && rows(catalog).none { it.second.any { t -> "Loading" in t } } }
        assertEquals(listOf(
                "Recent" to listOf("La Cuisine"),
                "Favorite movies" to listOf("Night Train"),
                "Popular" to listOf("Summer Of Kites", "The Last Harbour", "La Cuisine", "Night Train", "Harbour Lights"),
                "Latest" to listOf("Harbour Lights", "Night Train", "La Cuisine", "The Last Harbour", "Summer Of Kites"),
                "Categories" to listOf("Action", "Drama"),
                "Genres" to listOf("Thriller", "Comedy"),
                "Languages" to listOf("English", "French")
        ), rows(catalog))

        // The user picks the Drama category: its page is selected and its grid shows its movies
        val categories = catalog.listRowAdapter[4] as ListRow
        // Row 4 is Categories, the fifth entry expected above, and its card 1 is Drama. Calling
        // the activity's click listener directly needs no focus or key events.
        catalog.onItemClicked(null, categories.adapter[1], null, categories)
        val page = follow(MovieCategoriesActivity::class.java)
        waitFor("the Drama grid") { "La Cuisine" in texts(page) }
        // Position 1 is Drama's index in the list Action, Drama.
        assertEquals(1, page.selectedPosition)
        val shown = texts(page)
        assertTrue(shown.toString(), shown.containsAll(listOf("Action", "Drama", "Summer Of Kites", "La Cuisine", "Harbour Lights")))
        // Night Train is in the catalog but not in Drama, so its absence shows that the grid is
        // filtered to the chosen category.
        assertTrue(shown.toString(), "Night Train" !in shown)
    }
}
