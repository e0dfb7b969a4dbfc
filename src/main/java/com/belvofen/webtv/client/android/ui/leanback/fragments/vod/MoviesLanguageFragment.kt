/*
 * Shows a vertical grid of movies for one language, which arrives as a serialized fragment
 * argument. create builds the fragment and attaches a selection callback, and onCreate sets the
 * activity title, wires the adapter and starts loading. loadMovies replaces the adapter contents
 * with the fetched movies, a no-items placeholder or an error item. Selection forwards the item to
 * the callback and shows or hides the activity title by grid row, and clicks on movies open the
 * details screen.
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
import com.belvofen.webtv.client.api.entities.dictionary.language.Language

class MoviesLanguageFragment : BaseVerticalGridFragment() {
    private val language: Language by Argument()

    private val adapter = ArrayObjectAdapter(ItemPresenterSelector)

    /**
     * Set only after a successful load, so a failed load leaves it false.
     */
    private var isLoaded = false
    /**
     * No-op by default and replaced by create.
     */
    private var onItemSelected: (Any?) -> Unit = {}

    private fun loadMovies() {
        // This placeholder stays visible until the async result or error replaces it.
        adapter.setElements(LoadingItemPresenter.Item)
        async {
            adapter.setElements(
                await {
                    // An empty result becomes a single no-items placeholder, so the grid is never
                    // blank after loading.
                    MovieRepository.getMoviesByLanguage(language.id)
                        .ifEmpty { listOf(NoItemsPresenter.Item) }
                }
            )
            isLoaded = true
        }.onError {
            adapter.setElements(ErrorPresenter.Item(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.title = getString(R.string.placeholder_movies, language.name)

        // The same constant is the divisor in onItemSelected, so the row math stays right only
        // while both use it.
        numberOfColumns = MovieCatalogActivity.NUM_OF_COLUMNS
        setAdapter(adapter)

        if (!isLoaded) loadMovies()
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // The callback runs first. With 5 columns, for example, index 7 gives row 1, so the title
        // is hidden. An item not in the adapter has index -1, which gives row 0.
        onItemSelected.invoke(item)

        // The title is shown only while an item in the first grid row is selected
        val rowIndex = adapter.indexOf(item) / MovieCatalogActivity.NUM_OF_COLUMNS
        (activity as? BaseBrowseActivity)?.showTitle(rowIndex == 0)
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        (item as? VideoTitle)?.let { movie ->
            context?.let { context ->
                MovieDetailsActivity.start(
                    context,
                    movie,
                    itemViewHolder?.view?.findViewById<View>(R.id.main_image)
                )
            }
        }
    }

    companion object {
        fun create(
            context: Context,
            language: Language,
            onItemSelected: (Any?) -> Unit = {}
        ): MoviesLanguageFragment {
            val bundle = Bundle()
            // The key "language" is where the Argument-delegated property reads from.
            arrayOf("language" to language).forEach {
                bundle.putSerializable(it.first, it.second)
            }
            // The callback is assigned on the instance and is not stored in the Bundle.
            return (Fragment.instantiate(context, MoviesLanguageFragment::class.java.name, bundle) as MoviesLanguageFragment)
                .also { it.onItemSelected = onItemSelected }
        }
    }
}
