/*
 * Shows the movies of one category in a vertical grid and opens a movie's details when one is
 * clicked. The factory stores the category in the fragment's arguments, and onCreate sets the
 * title, column count and adapter, then starts loading. Loading shows a placeholder and replaces
 * it with the results, or with an error item if the request fails. Selection forwards each item to
 * a callback and tells the browse activity whether the first row is focused.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments.vod

import android.content.Context
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.fragment.app.Fragment

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseBrowseActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.fragments.BaseVerticalGridFragment
import com.belvofen.webtv.client.android.ui.leanback.presenters.ErrorPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.LoadingItemPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.util.Argument
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MoviesCategoryFragment : BaseVerticalGridFragment() {
	companion object {
		/**
		 * Only the category goes into the Bundle; the callback is set on this instance, and the
		 * no-op default applies wherever it is not set.
		 */
		fun create(context: Context, category: Category, onItemSelected: (Any?) -> Unit = { }): MoviesCategoryFragment {
			return (Fragment.instantiate(context, MoviesCategoryFragment::class.java.name, Bundle().apply {
				putSerializable("category", category)
			}) as MoviesCategoryFragment).apply {
				this.onItemSelected = onItemSelected
			}
		}
	}

	/**
	 * Set only after a successful load, so a repeated onCreate on this instance skips the request;
	 * after an error it stays false.
	 */
	private var isLoaded = false

	private val adapter = ArrayObjectAdapter(ItemPresenterSelector)
	private val category: Category by Argument()
	private var onItemSelected: (Any?) -> Unit = {}

	private fun loadMovies() {
		adapter.setElements(LoadingItemPresenter.Item)

		async(this) {
			adapter.setElements(await {
				MovieRepository.getMoviesByCategory(category.id)
			})
			isLoaded = true
		}.onError {
			adapter.setElements(ErrorPresenter.Item(it))
		}
	}

	override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
		if (item is VideoTitle) {
			// With no context the method returns without starting anything; the main_image view,
			// if found, goes to the details screen.
			MovieDetailsActivity.start(context ?: return, item, itemViewHolder?.view?.findViewById(R.id.main_image))
		}
	}

	override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
		onItemSelected(item)

		// The grid has five columns, so this is the row of the selected item
		val rowNum = adapter.indexOf(item) / MovieCatalogActivity.NUM_OF_COLUMNS
		(activity as? BaseBrowseActivity)?.showTitle(rowNum == 0)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		activity?.setTitle(category.title)

		numberOfColumns = MovieCatalogActivity.NUM_OF_COLUMNS
		setAdapter(adapter)

		if (!isLoaded) {
			loadMovies()
		}
	}
}
