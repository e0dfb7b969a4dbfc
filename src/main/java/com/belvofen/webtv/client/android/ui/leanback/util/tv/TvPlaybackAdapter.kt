/*
 * Builds the row list for a leanback TV playback overlay: an actions row, then channel rows for
 * the current group, favorites, recent and related channels. Each channel row has its own
 * ArrayObjectAdapter, and the outer list is rebuilt through getHeaders whenever the favorites,
 * recents or display-preference streams emit, or when setCurrentTitle, setExtraItems or setChannel
 * change state. setChannel refreshes the favorites action icon, swaps a per-channel favorites
 * subscription and loads related channels asynchronously. invalidate selects the current channel
 * in the fragment, and finalize disposes the subscriptions.
 */
package com.belvofen.webtv.client.android.ui.leanback.util.tv

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.leanback.app.RowsFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.core.content.ContextCompat
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.PlaybackActionPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.items
import com.belvofen.webtv.client.android.ui.leanback.util.notifyItemChanged
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.leanback.util.toList
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.cycleIterator
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class TvPlaybackAdapter(
        private val context: Context,
        private val fragment: RowsFragment
) : ArrayObjectAdapter(ListRowPresenter()) {

    private var currentChannel: TvChannel? = null
    /**
     * Result of cycleIterator, started at the current channel's index in the current group; null
     * when that group is empty. Both setExtraItems and setChannel overwrite it.
     */
    var iterator: ListIterator<TvChannel>? = null
    private val favoritesAction = PlaybackActionPresenter.Item(ACTION_FAVORITES, context.getText(R.string.favorites))
    private val settingsAction = PlaybackActionPresenter.Item(ACTION_SETTINGS, context, R.drawable.ic_settings_small, R.string.settings)
    private val searchAction = PlaybackActionPresenter.Item(ACTION_SEARCH, context, R.drawable.ic_search_small, R.string.search)
    private val subscriptions = CompositeDisposable()
    private val globalSettings = Preferences.get(context)
    private val actionsAdapter = ArrayObjectAdapter(PlaybackActionPresenter()).items(favoritesAction, settingsAction, searchAction)
    private val favoritesAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    private val recentAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    private val relatedAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    private val currentAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    /**
     * Compared in getHeaders against the favorites, recent and related strings to choose row
     * order; any other value, including empty, becomes the header of the current-group row.
     */
    private var extraTitle: String = ""
    /**
     * Kept apart from subscriptions so setChannel can dispose and replace it for each new channel.
     */
    private var channelFavoriteSubscription: Disposable? = null
    private val handler = Handler(Looper.getMainLooper())
    private val favoritesRow: ListRow
    private val recentRow: ListRow
    private val relatedRow: ListRow

    /**
     * Calls UserContent.get on every access rather than caching the result.
     */
    private val userContent
        get() = UserContent.get(context)

    init {
        favoritesRow = ListRow(HeaderItem(context.getString(R.string.favorites)), favoritesAdapter)
        recentRow = ListRow(HeaderItem(context.getString(R.string.recent)), recentAdapter)
        relatedRow = ListRow(HeaderItem(context.getString(R.string.related)), relatedAdapter)
        subscriptions.add(userContent.favoriteChannels.subscribe { channels ->
            favoritesAdapter.setElements(channels)
            // Empty list while the row is shown removes only that row; non-empty while it is
            // absent rebuilds everything so the row lands where getHeaders places it; otherwise
            // only the row's contents changed.
            if (channels.isEmpty() && indexOf(favoritesRow) >= 0) remove(favoritesRow)
            else if (channels.isNotEmpty() && indexOf(favoritesRow) < 0) setItems(getHeaders(), null)
        })
        subscriptions.add(userContent.recentChannels.subscribe { channels ->
            recentAdapter.setElements(channels)
            if (channels.isEmpty() && indexOf(recentRow) >= 0) remove(recentRow)
            else if (channels.isNotEmpty() && indexOf(recentRow) < 0) setItems(getHeaders(), null)
        })
        // Every display toggle rebuilds the whole row list, since getHeaders reads all four
        // preferences.
        subscriptions.add(globalSettings.displayCurrentChannelGroup.subscribe { setElements(getHeaders()) })
        subscriptions.add(globalSettings.displayFavoriteChannels.subscribe { setElements(getHeaders()) })
        subscriptions.add(globalSettings.displayRecentChannels.subscribe { setElements(getHeaders()) })
        subscriptions.add(globalSettings.displayRelatedChannels.subscribe { setElements(getHeaders()) })
    }

    fun setCurrentTitle(title: String?) {
        extraTitle = title ?: ""
        // Posting runs the rebuild on the main looper's queue, after the current message finishes.
        handler.post { setElements(getHeaders()) }
    }

    fun setExtraItems(items: Array<TvChannel>) {
        // index is null with no current channel and -1 when the channel is not in items; both
        // start the iterator at 0. Example: items [A, B, C] with current B gives index 1, and with
        // current D gives 0.
        iterator = currentChannel?.let(items::indexOf).let { index ->
            if (items.isEmpty()) null else items.toList().cycleIterator(if (index ?: -1 < 0) 0 else index!!)
        }
        handler.post {
            // currentAdapter is filled only when this post runs, while iterator above is set at
            // once from items.
            currentAdapter.setElements(items.toList())
            setElements(getHeaders())
        }
    }

    fun setChannel(channel: TvChannel) {
        // Looks the channel up in currentAdapter, so a call made before a pending setExtraItems
        // post runs sees the previous group.
        iterator = currentAdapter.indexOf(channel).let { index ->
            if (currentAdapter.size() == 0) null else currentAdapter.toList().filterIsInstance<TvChannel>().cycleIterator(if (index < 0) 0 else index)
        }
        currentChannel = channel
        // Sets the icon at once from TvRepository.isFavorite; the subscription below keeps it in
        // step with later favorites changes.
        favoritesAction.setIcon(ContextCompat.getDrawable(context, if (TvRepository.isFavorite(context, channel.id)) R.drawable.ic_favorites_checked else R.drawable.ic_favorites))
        actionsAdapter.notifyItemChanged(favoritesAction)
        // Disposing the old subscription leaves only the newest channel driving the favorites
        // icon.
        channelFavoriteSubscription?.dispose()
        channelFavoriteSubscription = userContent.favoriteChannels.subscribe {
            favoritesAction.setIcon(ContextCompat.getDrawable(context, if (it.any { it.id == channel.id }) R.drawable.ic_favorites_checked else R.drawable.ic_favorites))
            actionsAdapter.notifyItemChanged(favoritesAction)
        }
        // The block clears the related row, waits on getRelatedChannels for this channel, fills
        // the row and rebuilds the list.
        async(this) {
            relatedAdapter.clear()
            relatedAdapter.setItems(await { TvRepository.getRelatedChannels(channel.id) }, null)
            this@TvPlaybackAdapter.setElements(getHeaders())
        }.onError {
            // Without related channels the rows are rebuilt, leaving their row out
            this@TvPlaybackAdapter.setElements(getHeaders())
        }
    }

    // The row matching the current title goes first, right after the actions row
    private fun getHeaders(): List<ListRow> {
        // The actions row has no header and is always at index 0.
        val result = mutableListOf(ListRow(actionsAdapter))
        when (extraTitle) {
            context.getString(R.string.favorites) -> {
                // blockingFirst blocks the caller until the preference stream yields its first
                // value.
                if (globalSettings.displayFavoriteChannels.blockingFirst() && favoritesAdapter.size() > 0) result.add(favoritesRow)
                if (globalSettings.displayRecentChannels.blockingFirst() && recentAdapter.size() > 0) result.add(recentRow)
                if (globalSettings.displayRelatedChannels.blockingFirst() && relatedAdapter.size() > 0) result.add(relatedRow)
            }
            context.getString(R.string.recent) -> {
                if (globalSettings.displayRecentChannels.blockingFirst() && recentAdapter.size() > 0) result.add(recentRow)
                if (globalSettings.displayFavoriteChannels.blockingFirst() && favoritesAdapter.size() > 0) result.add(favoritesRow)
                if (globalSettings.displayRelatedChannels.blockingFirst() && relatedAdapter.size() > 0) result.add(relatedRow)
            }
            context.getString(R.string.related) -> {
                if (globalSettings.displayRelatedChannels.blockingFirst() && relatedAdapter.size() > 0) result.add(relatedRow)
                if (globalSettings.displayFavoriteChannels.blockingFirst() && favoritesAdapter.size() > 0) result.add(favoritesRow)
                if (globalSettings.displayRecentChannels.blockingFirst() && recentAdapter.size() > 0) result.add(recentRow)
            }
            else -> {
                // Built anew on every call and shown even when currentAdapter is empty; only the
                // preference decides.
                if (globalSettings.displayCurrentChannelGroup.blockingFirst()) result.add(ListRow(HeaderItem(extraTitle), currentAdapter))
                if (globalSettings.displayFavoriteChannels.blockingFirst() && favoritesAdapter.size() > 0) result.add(favoritesRow)
                if (globalSettings.displayRecentChannels.blockingFirst() && recentAdapter.size() > 0) result.add(recentRow)
                if (globalSettings.displayRelatedChannels.blockingFirst() && relatedAdapter.size() > 0) result.add(relatedRow)
            }
        }
        return result
    }

    /**
     * Disposes the shared subscriptions and the per-channel one; after this no stream updates the
     * rows or the favorites icon.
     */
    fun finalize() {
        subscriptions.dispose()
        channelFavoriteSubscription?.dispose()
    }

    companion object {
        /**
         * IDs that tell the three action items apart.
         */
        const val ACTION_FAVORITES = 0L
        const val ACTION_SETTINGS = 1L
        const val ACTION_SEARCH = 2L
    }

    // Selects the first occurrence of the current channel in the rows
    fun invalidate() {
        // Channels are matched by id; a row or item that is not a ListRow or a TvChannel is
        // skipped.
        for (i in 0 until size()) {
            val row = get(i) as? ListRow ?: continue
            val adapter = row.adapter
            for (j in 0 until adapter.size()) {
                val channel = adapter[j] as? TvChannel ?: continue
                if (channel.id == currentChannel?.id) {
                    // The selection is posted to the fragment's view, so nothing is selected when
                    // the fragment has no view.
                    fragment.view?.post {
                        fragment.setSelectedPosition(i, false, ListRowPresenter.SelectItemViewHolderTask(j).apply { setSmoothScroll(false) })
                    }
                    // Marks every row as changed, then returns after the first match; with no
                    // match the rows are neither selected nor notified.
                    notifyItemRangeChanged(0, size())
                    return
                }
            }
        }
    }
}
