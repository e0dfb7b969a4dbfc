/*
 * Browse screen listing the customer's favorite TV channels and movies in up to two rows. Rows are
 * added asynchronously once the customer record loads, one for each available service type.
 * Separately, two reactive subscriptions fill the row adapters from the user's favorites. Clicking
 * an item opens movie details or starts channel playback. Both subscriptions are held in one
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.content.Context
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.NoItemsPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.ifEmpty
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.productsservices.service.ServiceType
import io.reactivex.disposables.CompositeDisposable

class FavoritesActivity : BaseBrowseActivity() {

    companion object {
        fun start(context: Context) = ActivityUtil.on(context, FavoritesActivity::class).start()
    }

    /**
     * Both adapters exist before their rows are added, so favorites that arrive first are already
     * in place when the row appears.
     */
    private val favoriteChannels = ArrayObjectAdapter(ItemPresenterSelector)
    private val favoriteMovies = ArrayObjectAdapter(ItemPresenterSelector)
    private val subscriptions = CompositeDisposable()

    /**
     * Obtained anew through UserContent.get on each access.
     */
    private val userContent: UserContent get() = UserContent.get(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.favorites)

        async {
            val customer = await { CustomerRepository.customer }
            // Rows follow the customer's services, so a customer with only VOD gets just the
            // movies row.
            val isTvAvailable = customer.services.any { it.serviceType == ServiceType.LIVE_TV }
            val isVodAvailable = customer.services.any { it.serviceType == ServiceType.VOD }
            if (isTvAvailable) {
                listRowAdapter.add(ListRow(
                    HeaderItem(getString(R.string.tv_channels)),
                    favoriteChannels
                ))
            }
            if (isVodAvailable) {
                listRowAdapter.add(ListRow(
                    HeaderItem(getString(R.string.movies)),
                    favoriteMovies
                ))
            }
            // Channels are added before movies, so row 0 is the TV row when both exist. With
            // neither service no row exists, and selection is skipped.
            if (isTvAvailable || isVodAvailable) setSelection(0, 0)
        }

        // An empty favorites list is replaced by a single placeholder item so the row still shows
        // something. Each emission replaces the whole row content.
        subscriptions.add(userContent.favoriteChannels.subscribe { favoriteChannels.setElements(it.ifEmpty { listOf(NoItemsPresenter.Item) }) })
        subscriptions.add(userContent.favoriteMovies.subscribe { favoriteMovies.setElements(it.ifEmpty { listOf(NoItemsPresenter.Item) }) })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops favorites updates from reaching the adapters of a destroyed activity.
        subscriptions.dispose()
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // Items of any other type, such as the placeholder, fall through and do nothing. For
        // movies, the card's main image view is handed on, or null when there is no view holder.
        when (item) {
            is VideoTitle -> MovieDetailsActivity.start(
                this,
                item,
                itemViewHolder?.view?.findViewById(R.id.main_image)
            )
            is TvChannel -> {
                // Passes the favorites title and the clicked card view, which is null when no view
                // holder is given.
                TvChannelPlaybackActivity.start(this, item, getString(R.string.favorites), itemViewHolder?.view)
            }
        }
    }
}
