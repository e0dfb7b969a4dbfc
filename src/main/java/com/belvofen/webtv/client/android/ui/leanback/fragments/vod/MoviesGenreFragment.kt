/*
 * Shows one genre's movies in a vertical grid, filled asynchronously from MovieRepository with a
 * loading item, then either the movies, a no-items marker or an error item. create() builds the
 * fragment with the genre in its arguments and attaches a selection callback. onCreate() sets the
 * title and column count, binds the adapter and starts the load unless one already succeeded.
 * Selecting an item notifies the callback and shows the activity title only on the first grid row,
 * while clicking a movie opens its details.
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
import com.belvofen.webtv.client.api.entities.contentgroup.genre.Genre
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MoviesGenreFragment : BaseVerticalGridFragment() {
  /**
   * Holds mixed item kinds (placeholders and movies), so a presenter selector chooses how each is
   * drawn.
   */
  internal val adapter = ArrayObjectAdapter(ItemPresenterSelector)
  internal val genre by Argument<Genre>()
  /**
   * Set only after a successful load, so a failed load is retried on the next onCreate.
   */
  internal var isLoaded = false

  /**
   * Defaults to a no-op and is not stored in the bundle; only create() sets it.
   */
  private var onItemSelected: (Any?) -> Unit = {}

  private fun loadMovies() {
    adapter.setElements(LoadingItemPresenter.Item)
    async {
      val items = await {
        // An empty result becomes a single NoItems marker, so the grid is never left blank.
        MovieRepository.getMoviesByGenre(genre.id).ifEmpty {
          listOf(NoItemsPresenter.Item)
        }
      }
      adapter.setElements(items)
      isLoaded = true
    }.onError {
      // Replaces the loading item with one error item and leaves isLoaded false.
      adapter.setElements(ErrorPresenter.Item(it))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    activity?.setTitle(genre.title)
    numberOfColumns = MovieCatalogActivity.NUM_OF_COLUMNS
    setAdapter(adapter)
    if (!isLoaded) {
      loadMovies()
    }
  }

  override fun onItemSelected(
    itemViewHolder: Presenter.ViewHolder?,
    item: Any?,
    rowViewHolder: RowPresenter.ViewHolder?,
    row: Row?
  ) {
    onItemSelected.invoke(item)

    // Grid has 5 columns; the title is shown only while the first row is selected
    val rowIndex = adapter.indexOf(item) / MovieCatalogActivity.NUM_OF_COLUMNS
    (activity as? BaseBrowseActivity)?.showTitle(rowIndex == 0)
  }

  override fun onItemClicked(
    itemViewHolder: Presenter.ViewHolder?,
    item: Any?,
    rowViewHolder: RowPresenter.ViewHolder?,
    row: Row?
  ) {
    // Placeholder items are not VideoTitle and are ignored.
    val movie = item as? VideoTitle ?: return
    context?.let {
      val mainImageView = itemViewHolder?.view?.findViewById<View>(R.id.main_image)
      MovieDetailsActivity.start(it, movie, mainImageView)
    }
  }

  companion object {
    fun create(context: Context, genre: Genre, onItemSelected: (Any?) -> Unit = {}): MoviesGenreFragment {
      val bundle = Bundle().apply {
        putSerializable("genre", genre)
      }
      val fragment = Fragment.instantiate(context, MoviesGenreFragment::class.java.name, bundle) as MoviesGenreFragment
      fragment.onItemSelected = onItemSelected
      return fragment
    }

  }
}
