/*
 * Two test classes for the main menu's promo row. The first clicks promo-2, which opens its
 * details page, and promo-1, which starts playback of channel ch-2. The second replaces the stub's
 * promos with three NAVIGATE promos before sign-in. It checks that each opens the screen its
 * option names: a TV category, a movie genre and an app path. Cards are picked by a predicate on
 * the bound item, and each outcome is checked through the intent that was started.
 */
package com.belvofen.webtv.client.android

import com.belvofen.webtv.client.android.ui.leanback.activities.AccountInfoActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.PromoDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieGenresActivity
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.promo.Promo
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// Job 20: the promo row of the main menu. One class a case, each in its own JVM.

@Config(qualifiers = "w960dp-h540dp-land-television")
class PromoTest : AppTestBase() {

    @Test
    fun promosOpenTheirDetailsOrTheirChannel() {
        signIn()
        val menu = openMenu()
        // promo-2 leads to a details activity, which the test follows to read its texts. promo-1
        // goes straight to playback, and only its started intent is read.
        clickItem(menu) { it is Promo && it.id == "promo-2" }
        val details = follow(PromoDetailsActivity::class.java)
        waitFor("the promo details") { "Sport Plus" in texts(details) }
        assertTrue(texts(details).containsAll(listOf("Sport Plus", "All premium sport", "Add Sport Plus with a voucher code from your provider.")))

        clickItem(menu) { it is Promo && it.id == "promo-1" }
        // The channel is passed as a Serializable TvChannel under the channel key.
        assertEquals("ch-2", (startedIntent(TvChannelPlaybackActivity::class.java).getSerializableExtra("channel") as TvChannel).id)
    }
}

@Config(qualifiers = "w960dp-h540dp-land-television")
class PromoNavigateTest : AppTestBase() {

    @Test
    fun navigatePromosOpenTheSectionTheirOptionsName() {
        // The promos are replaced before signIn, so the menu loads these three. A query option
        // holds a section and an id separated by a slash, for example tv.categories/tvcat-news for
        // the news TV category.
        server.data.add("promos", JsonParser().parse("""[
            {"_id": "nav-tv", "type": "NAVIGATE", "status": "ACTIVE", "order": 1, "title": "News", "serviceSpecs": ["spec-home"],
             "options": [{"_id": "query", "value": "tv.categories/tvcat-news"}], "images": [{"path": "promos/nav-tv.png"}]},
            {"_id": "nav-vod", "type": "NAVIGATE", "status": "ACTIVE", "order": 2, "title": "Comedy", "serviceSpecs": ["spec-home"],
             "options": [{"_id": "query", "value": "vod.genres/mvgen-comedy"}], "images": [{"path": "promos/nav-vod.png"}]},
            {"_id": "nav-activate", "type": "NAVIGATE", "status": "ACTIVE", "order": 3, "title": "Activate", "serviceSpecs": ["spec-home"],
             "options": [{"_id": "path", "value": "/activate"}], "images": [{"path": "promos/nav-activate.png"}]}]"""))
        signIn()
        val menu = openMenu()
        clickItem(menu) { it is Promo && it.id == "nav-tv" }
        // The category is passed as a Serializable Category whose id comes from the query.
        assertEquals("tvcat-news", (startedIntent(TvCatalogActivity::class.java).getSerializableExtra("category") as Category).id)
        clickItem(menu) { it is Promo && it.id == "nav-vod" }
        // The genre is passed as a plain string extra, genreId, unlike the category above.
        assertEquals("mvgen-comedy", startedIntent(MovieGenresActivity::class.java).getStringExtra("genreId"))
        clickItem(menu) { it is Promo && it.id == "nav-activate" }
        // The path option /activate must open AccountInfoActivity, and this only checks that its
        // intent was started.
        startedIntent(AccountInfoActivity::class.java)
    }
}
