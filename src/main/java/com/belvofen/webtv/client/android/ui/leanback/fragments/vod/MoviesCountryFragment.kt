/*
 * Shows a vertical grid of the movies for one country, which is passed in as a fragment argument.
 * create puts the country into the argument bundle and attaches a selection callback. onCreate
 * sets the activity title, configures the grid and starts loading unless a load has already
 * succeeded. loadMovies fills the adapter first with a loading placeholder, then with the fetched
 * movies, a no-items placeholder or an error item. Clicks open details for movies only, and
 * selection forwards the item to the callback and shows the activity title only for the first grid
 * row.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments.vod

import android.content.Context
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.fragment.app.Fragment
import android.view.View

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseBrowseActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.fragments.BaseVerticalGridFragment
import com.belvofen.webtv.client.android.ui.leanback.presenters.ErrorPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.LoadingItemPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.NoItemsPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.util.Argument
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.ifEmpty
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.dictionary.country.Country

class MoviesCountryFragment : BaseVerticalGridFragment() {
    private val country by Argument<Country>()

    /**
     * Set only after a successful fetch, and onCreate checks it to avoid reloading; an error
     * leaves it false.
     */
    private var isLoaded: Boolean = false

    /**
     * Kept only in memory, not in the bundle, so a fragment that is re-instantiated without create
     * gets this empty default.
     */
    private var onItemSelected: (Any?) -> Unit = {}

    private val adapter = ArrayObjectAdapter(ItemPresenterSelector)

    private fun loadMovies() {
        adapter.setElements(LoadingItemPresenter.Item)
        async {
            // The awaited list replaces the loading item; an empty result becomes a single
            // NoItemsPresenter item, so the grid shows a placeholder instead of nothing.
            adapter.setElements(await {
                MovieRepository.getMoviesByCountry(country.id)
                    .ifEmpty { listOf(NoItemsPresenter.Item) }
            })
            isLoaded = true
        }.onError {
            adapter.setElements(ErrorPresenter.Item(it))
        }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // Placeholder items (loading, empty, error) are not VideoTitle and are ignored here.
        val movie = item as? VideoTitle ?: return
        // Nothing happens if the fragment is detached; the card's main image view may be null and
        // is passed to the details start as it is.
        context?.let { ctx ->
            val imageView =
                itemViewHolder?.view?.findViewById<View>(R.id.main_image)
            MovieDetailsActivity.start(ctx, movie, imageView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.title = country.commonName

        numberOfColumns = MovieCatalogActivity.NUM_OF_COLUMNS
        setAdapter(adapter)

        if (!isLoaded)
            loadMovies()
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        onItemSelected.invoke(item)
        val index = adapter.indexOf(item)
        // With 5 columns, index 7 gives row 1 and hides the title; an item not in the adapter
        // gives index -1, and -1 / 5 is 0, so the title shows.
        val rowNumber = index / MovieCatalogActivity.NUM_OF_COLUMNS
        // Show the title only while an item of the first row is selected
        (activity as? BaseBrowseActivity)?.showTitle(rowNumber == 0)
    }

    companion object {
        fun create(
            context: Context,
            country: Country,
            onItemSelected: (Any?) -> Unit = {}
        ): MoviesCountryFragment {
            val bundle = Bundle()
            bundle.putSerializable("country", country)
            return (Fragment.instantiate(
                context,
                MoviesCountryFragment::class.java.name,
                bundle
            ) as MoviesCountryFragment).also { it.onItemSelected = onItemSelected }
        }
    }
}
