/*
 * Builds a leanback browse screen for the movie library out of seven item adapters, each starting
 * with a loading placeholder. onCreate starts background loads for the popular, latest, category,
 * genre and language rows. Each load replaces its placeholder with the results, with a no-items
 * marker when the result is empty, or with an error item when it fails. Recent and favorite movies
 * arrive as user-content streams, and every emission refreshes its adapter and rebuilds the whole
 * row list. The selected item is kept for media play keys, and clicks open a details or filtered
 * listing screen chosen by the item's type.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.vod

import android.content.Context
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import android.view.KeyEvent

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseBrowseActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.ErrorPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.LoadingItemPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.NoItemsPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.IconHeaderItem
import com.belvofen.webtv.client.android.ui.leanback.util.items
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.ifEmpty
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category
import com.belvofen.webtv.client.api.entities.contentgroup.genre.Genre
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.dictionary.country.Country
import com.belvofen.webtv.client.api.entities.dictionary.language.Language

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class MovieCatalogActivity : BaseBrowseActivity(), OnItemViewClickedListener {

    /**
     * Written by onItemSelected and read by onKeyDown, so play keys act on whatever item last had
     * focus.
     */
    private var currentItem: Any? = null
    override val shouldShowSearch = true

    /**
     * Each adapter holds only the loading placeholder until setElements replaces its contents, so
     * a row shows a loading state rather than appearing empty.
     */
    private val popular = ArrayObjectAdapter(ItemPresenterSelector).items(LoadingItemPresenter.Item)
    private val latest = ArrayObjectAdapter(ItemPresenterSelector).items(LoadingItemPresenter.Item)
    private val recent = ArrayObjectAdapter(ItemPresenterSelector).items(LoadingItemPresenter.Item)
    private val favorite = ArrayObjectAdapter(ItemPresenterSelector).items(LoadingItemPresenter.Item)

    private val categories = ArrayObjectAdapter(ItemPresenterSelector).items(LoadingItemPresenter.Item)
    private val genres = ArrayObjectAdapter(ItemPresenterSelector).items(LoadingItemPresenter.Item)
    private val languages = ArrayObjectAdapter(ItemPresenterSelector).items(LoadingItemPresenter.Item)

    private val subscriptions = CompositeDisposable()
    /**
     * Lazy, so getString runs on first use after the activity exists, and the same two row objects
     * are reused each time rows is rebuilt.
     */
    private val recentRow by lazy { ListRow(IconHeaderItem(R.drawable.ic_recent_category, getString(R.string.recent)), recent) }
    private val favoritesRow by lazy { ListRow(IconHeaderItem(R.drawable.ic_favorites_category, getString(R.string.favorite_movies)), favorite) }
    private val userContent by lazy { UserContent[this] }

    /**
     * Recomputed on every read. The other five rows are fresh ListRow objects each time, while the
     * recent and favorites rows are added only when their adapter has at least one element. For
     * example, with 0 recent and 3 favorites the list has 6 rows, beginning with favorites.
     */
    private val rows: List<Row>
        get() = ArrayList<Row>().apply {
            if (recent.size() > 0) add(recentRow)
            if (favorite.size() > 0) add(favoritesRow)

            add(ListRow(IconHeaderItem(R.drawable.ic_popular, getString(R.string.popular)), popular))
            add(ListRow(IconHeaderItem(R.drawable.ic_latest_additions, getString(R.string.latest)), latest))

            add(ListRow(IconHeaderItem(R.drawable.ic_categories, getString(R.string.categories)), categories))
            add(ListRow(IconHeaderItem(R.drawable.ic_genres, getString(R.string.genres)), genres))
            add(ListRow(IconHeaderItem(R.drawable.ic_languages_category, getString(R.string.languages)), languages))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.movie_library)

        // ifEmpty turns an empty result into a single no-items marker so the row never goes blank.
        // onError swaps the placeholder for an error item that carries the throwable. Both movie
        // rows ask for 20 titles and differ only in the sort argument.
        async { popular.setElements(await { MovieRepository.getMovies("-rating", 20).ifEmpty { listOf(NoItemsPresenter.Item) } }) }.onError { popular.setElements(ErrorPresenter.Item(it)) }
        async { latest.setElements(await { MovieRepository.getMovies("-created", 20).ifEmpty { listOf(NoItemsPresenter.Item) } }) }.onError { latest.setElements(ErrorPresenter.Item(it)) }

        // Same pattern for the group lists, whose Category, Genre and Language items are routed in
        // onItemClicked.
        async { categories.setElements(await { MovieRepository.categories.ifEmpty { listOf(NoItemsPresenter.Item) } }) }.onError { categories.setElements(ErrorPresenter.Item(it)) }
        async { genres.setElements(await { MovieRepository.genres.ifEmpty { listOf(NoItemsPresenter.Item) } }) }.onError { genres.setElements(ErrorPresenter.Item(it)) }
        async { languages.setElements(await { MovieRepository.languages.ifEmpty { listOf(NoItemsPresenter.Item) } }) }.onError { languages.setElements(ErrorPresenter.Item(it)) }

        // doOnNext updates the matching adapter before the subscriber runs, so the row list is
        // rebuilt from current adapter sizes on every emission of either stream.
        subscriptions.add(Observable.merge(
                userContent.recentMovies.doOnNext { recent.setElements(it) },
                userContent.favoriteMovies.doOnNext { favorite.setElements(it) }
        ).subscribe {
            listRowAdapter.setElements(rows)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the merged subscription stops adapter and row updates once the activity is
        // gone.
        subscriptions.dispose()
    }

    override fun onSearchClicked() {
        SearchActivity.start(this, SearchActivity.MODE_MOVIES)
    }

    // Media play keys start playback of the selected movie
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = when (keyCode) {
        // The block returns true, consuming the key, only when the current item is a VideoTitle;
        // for any other item it returns false without passing the key to super.
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY -> {
            currentItem.let {
                if (it is VideoTitle) MoviePlayerActivity.start(this@MovieCatalogActivity, it, true)
                it is VideoTitle
            }
        }

        else -> super.onKeyDown(keyCode, event)
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        currentItem = item
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        when (item) {
            is VideoTitle -> MovieDetailsActivity.start(this, item, itemViewHolder?.view?.findViewById(R.id.main_image))
            is Category -> MovieCategoriesActivity.start(this, item.id)
            is Genre -> MovieGenresActivity.start(this, item.id)
            is Language -> MovieLanguagesActivity.start(this, item.id)
            is Country -> MovieCountriesActivity.start(this, item.id)
        }
    }

    companion object {
        const val NUM_OF_COLUMNS = 5

        fun start(context: Context) {
            ActivityUtil.on(context, MovieCatalogActivity::class).start()
        }
    }
}
