/*
 * Builds the rows of the online main menu from the fragment's lookups and hands them to the
 * fragment's adapter. The customer, provider, promo, channel and three movie lookups are all
 * awaited, in order, before anything is built. The customer's service types then decide which menu
 * entries and which rows appear. Rows are added in a fixed order: promos, the provider's menu,
 * television, movies, and applications when the fragment is a launcher.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.content.Context
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.MoreMenuItemPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.MultiListRow
import com.belvofen.webtv.client.android.ui.leanback.util.asObjectArrayAdapter
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.leanback.util.toArrayObjectAdapter
import com.belvofen.webtv.client.android.ui.util.inflateMenu
import com.belvofen.webtv.client.android.ui.util.toList
import com.belvofen.webtv.client.android.util.AsyncController
import com.belvofen.webtv.client.api.entities.productsservices.service.ServiceType

internal suspend fun AsyncController.loadDataBody(fragment: MainMenuFragmentOnline, context: Context) {
    val customer = await(fragment.customerLookup)
    val provider = await(fragment.providerLookup)
    val promos = await(fragment.promosLookup)
    val channels = await(fragment.channelsLookup)
    val unfinishedMovies = await(fragment.unfinishedMoviesLookup)
    // Both lists are copied to mutable lists because they are filtered in place below.
    val favoriteMovies = await(fragment.favoriteMoviesLookup).toMutableList()
    val popularMovies = await(fragment.popularMoviesLookup).toMutableList()

    val menu = context.inflateMenu(R.menu.my_zaap_tv)
    // Each flag is true only if at least one of the customer's services has that type, so a
    // customer with no services gets neither.
    val isTvAvailable = customer.services.any { it.serviceType == ServiceType.LIVE_TV }
    val isVodAvailable = customer.services.any { it.serviceType == ServiceType.VOD }
    // The visibility flags are set before menu.toList() builds the provider row.
    menu.findItem(R.id.tv).isVisible = isTvAvailable
    menu.findItem(R.id.movies).isVisible = isVodAvailable
    menu.findItem(R.id.applications).isVisible = fragment.isLauncher

    val rows = mutableListOf<Row>()

    // Each movie is shown once: unfinished first, then favorites, then popular.
    favoriteMovies.removeAll(MainMenuFragmentOnlineLoadDataIsUnfinished(unfinishedMovies))
    popularMovies.removeAll(MainMenuFragmentOnlineLoadDataIsUnfinishedOrFavorite(unfinishedMovies, favoriteMovies))

    // The More item always ends the movie row; for example, 2 unfinished, 1 favorite and 3 popular
    // movies give 7 items.
    val allMovies = unfinishedMovies + favoriteMovies + popularMovies + listOf(MoreMenuItemPresenter.Item(MainMenuFragmentOnline.ALL_MOVIES))
    // The promo row has no header and is left out when the lookup returns nothing.
    if (promos.isNotEmpty()) {
        rows.add(ListRow(promos.asObjectArrayAdapter(ItemPresenterSelector)))
    }

    rows.add(ListRow(HeaderItem(provider.shortName), menu.toList().toArrayObjectAdapter(ItemPresenterSelector)))

    if (isTvAvailable && channels.isNotEmpty()) {
        // The channel row's adapter comes from one more await and is tagged with CHANNELS_ID.
        rows.add(ListRow(MainMenuFragmentOnline.CHANNELS_ID, HeaderItem(context.getString(R.string.television)), await { fragment.channelsRowLookup(channels) }))
    }

    if (isVodAvailable && allMovies.isNotEmpty()) {
        rows.add(ListRow(HeaderItem(context.getString(R.string.movies)), allMovies.toArrayObjectAdapter(ItemPresenterSelector)))
    }

    if (fragment.isLauncher) {
        rows.add(MultiListRow(MainMenuFragmentOnline.APP_ROWS_COUNT, HeaderItem(context.getString(R.string.applications)), fragment.appsAdapter))
    }

    // Every row is passed in one call, only after every await has finished.
    fragment.adapter.setElements(rows)
}
