package com.belvofen.webtv.client.android.ui.leanback.activities

import android.content.Context
import android.os.Bundle
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.util.toArrayObjectAdapter
import com.belvofen.webtv.client.android.ui.leanback.util.toList
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.productsservices.service.ServiceType

/**
 * Searches channels, movies or both as the user types. The mode is a bit set: 1 TV, 2 movies, 3
 * both; an intent without a mode searches both. Each part is searched only when the customer has
 * its service.
 */
class SearchActivity : BaseActivity(), SearchSupportFragment.SearchResultProvider, OnItemViewClickedListener {

    private val resultsAdapter = ArrayObjectAdapter(ListRowPresenter())

    private val mode get() = intent.getIntExtra(MODE, MODE_ALL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager already holds the fragment, so only the listeners
        // are set again.
        val searchFragment = supportFragmentManager.findFragmentById(android.R.id.content) as? SearchSupportFragment
            ?: SearchSupportFragment().also {
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, it)
                    .commit()
            }
        searchFragment.setSearchResultProvider(this)
        searchFragment.setOnItemViewClickedListener(this)
    }

    override fun getResultsAdapter(): ObjectAdapter = resultsAdapter

    override fun onQueryTextChange(newQuery: String?): Boolean {
        search(newQuery ?: "")
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        search(query ?: "")
        return true
    }

    private fun search(query: String) {
        // Only the latest query may fill the rows.
        resultsAdapter.async.cancelAll()
        if (query.isBlank()) {
            resultsAdapter.clear()
            return
        }
        async(resultsAdapter) {
            val customer = await { CustomerRepository.customer }
            val hasLiveTv = mode and MODE_TV != 0 && customer.services.any { it.serviceType == ServiceType.LIVE_TV }
            val hasVod = mode and MODE_MOVIES != 0 && customer.services.any { it.serviceType == ServiceType.VOD }
            // Channels match as in GlobalSearchProvider: the exact number or a case-insensitive
            // part of the title, sorted by number, then title.
            val channels = if (hasLiveTv) await {
                TvRepository.channels
                    .filter { it.number.toString() == query || it.title.lowercase().contains(query.lowercase()) }
                    .sortedWith(compareBy({ it.number }, { it.title.lowercase() }))
            } else emptyList()
            val movies = if (hasVod) await { MovieRepository.findMovies(query) } else emptyList()

            resultsAdapter.clear()
            if (channels.isNotEmpty()) {
                resultsAdapter.add(ListRow(HeaderItem(getString(R.string.tv_channels)), channels.toArrayObjectAdapter(ItemPresenterSelector)))
            }
            if (movies.isNotEmpty()) {
                resultsAdapter.add(ListRow(HeaderItem(getString(R.string.movies)), movies.toArrayObjectAdapter(ItemPresenterSelector)))
            }
        } onError {
            toast(it.findMessage())
        }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        when (item) {
            // The found channels become the player's list, so zapping moves through them.
            is TvChannel -> TvChannelPlaybackActivity.start(
                this,
                item,
                getString(R.string.search),
                itemViewHolder?.view,
                (row as? ListRow)?.adapter?.toList()?.filterIsInstance<TvChannel>() ?: emptyList()
            )
            is VideoTitle -> MovieDetailsActivity.start(this, item, itemViewHolder?.view?.findViewById(R.id.main_image))
        }
    }

    companion object {
        private const val MODE = "mode"
        const val MODE_TV = 1
        const val MODE_MOVIES = 2
        const val MODE_ALL = MODE_TV or MODE_MOVIES

        fun start(context: Context, mode: Int) {
            ActivityUtil.on(context, SearchActivity::class)
                .putArgs(MODE, mode)
                .start()
        }
    }
}
