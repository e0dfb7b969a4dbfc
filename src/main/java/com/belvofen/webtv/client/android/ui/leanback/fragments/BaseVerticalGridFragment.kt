/*
 * Shows a leanback vertical grid of items that a BrowseSupportFragment can host as its main
 * content. The grid presenter is created with the fragment and defaults to four columns. onCreate
 * hands that presenter to the grid and registers the fragment as its own click and selection
 * listener. Both handlers are empty, so a subclass overrides them to react to the grid.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.os.Bundle
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter

open class BaseVerticalGridFragment : VerticalGridSupportFragment(),
    BrowseSupportFragment.MainFragmentAdapterProvider,
    OnItemViewClickedListener,
    OnItemViewSelectedListener {

    /**
     * Built with this fragment so a hosting BrowseSupportFragment can treat it as its main
     * fragment; getMainFragmentAdapter returns this same instance on every call.
     */
    private val fragmentAdapter = BrowseSupportFragment.MainFragmentAdapter(this)

    private val presenter = VerticalGridPresenter()
    /**
     * Reads and writes the presenter's column count directly, so a value set before onCreate is
     * what the grid uses.
     */
    var numberOfColumns: Int
        get() = presenter.numberOfColumns
        set(value) {
            presenter.numberOfColumns = value
        }

    init {
        presenter.numberOfColumns = 4
    }

    override fun getMainFragmentAdapter() = fragmentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter and both listeners are attached here, after super.onCreate, rather than in
        // init.
        gridPresenter = presenter
        onItemViewClickedListener = this
        setOnItemViewSelectedListener(this)
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
    }
}
