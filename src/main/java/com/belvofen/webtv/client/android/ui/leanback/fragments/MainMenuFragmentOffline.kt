/*
 * Builds the offline main menu as a BrowseSupportFragment with headers turned off. Each emission
 * of the network status rebuilds every row. The rows are a connection-unavailable row that shows
 * the status, then a row of menu items, then, when isLauncher is true, a multi-row block of
 * installed apps. The app block reuses appsAdapter, which its own subscription fills, so app
 * updates show up without a status emission. Clicks on the about, settings and support menu items
 * start activities. Both subscriptions are held in disposables and disposed in onDestroy.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.os.Bundle
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.core.content.ContextCompat
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.AppRepository
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.ui.leanback.activities.AboutActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.PreferencesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SupportActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.ConnectionUnavailableRowPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.MultiListRowPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.MultiListRow
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.leanback.util.toArrayObjectAdapter
import com.belvofen.webtv.client.android.ui.util.inflateMenu
import com.belvofen.webtv.client.android.ui.util.toList

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class MainMenuFragmentOffline : BrowseSupportFragment(),
    OnItemViewClickedListener {
    private var isLauncher = false
    private val disposables = CompositeDisposable()
    private val appsAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    /**
     * The selector picks a presenter by the row's class, so each element handed to
     * adapter.setElements must be a ConnectionUnavailableRow, ListRow or MultiListRow.
     */
    private val adapter = ArrayObjectAdapter(
        ClassPresenterSelector()
            .addClassPresenter(
                ConnectionUnavailableRowPresenter.ConnectionUnavailableRow::class.java,
                // Remembers the row's view and focuses it once it is attached
                object : ConnectionUnavailableRowPresenter() {
                    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
                        val viewHolder = super.createRowViewHolder(parent)
                        // focusView is what focusViewRunnable focuses later.
                        focusView = viewHolder.view
                        viewHolder.view.post { viewHolder.view.requestFocus() }
                        return viewHolder
                    }
                })
            .addClassPresenter(ListRow::class.java, ListRowPresenter())
            .addClassPresenter(MultiListRow::class.java, MultiListRowPresenter())
    )

    /**
     * A value of -1 means no remembered position. restorePositionRunnable reads these two fields.
     */
    private var lastSelectedColumn = -1
    private var lastSelectedRow = -1
    private var focusView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        headersState = HEADERS_DISABLED
        // context!! throws if the fragment is not attached, but onCreate runs only after
        // attachment.
        badgeDrawable = ContextCompat.getDrawable(context!!, R.drawable.ic_logo)
        onItemViewClickedListener = this
        setAdapter(adapter)

        if (isLauncher) {
            // Only appsAdapter is refreshed here. The MultiListRow built below holds this same
            // adapter, so it picks up each new list.
            disposables += AppRepository.getInstalledApps(context!!).subscribe { list ->
                appsAdapter.setElements(list)
            }
        }

        // A non-null listener makes BrowseSupportFragment show the search orb in the title.
        setOnSearchClickedListener {  }

        disposables += NetworkDiagnosticsService.networkStatus.subscribe {
            // A status can arrive after the fragment detaches. In that case the emission is
            // skipped.
            val ctx = context ?: return@subscribe

            val elements = mutableListOf<Any>()

            // The menu is inflated again on every emission, and visibility is reset each time.
            // Only the applications item depends on isLauncher.
            val menu = ctx.inflateMenu(R.menu.my_zaap_tv).apply {
                findItem(R.id.tv).isVisible = false
                findItem(R.id.movies).isVisible = false
                findItem(R.id.applications).isVisible = isLauncher
                findItem(R.id.favorites).isVisible = false
                findItem(R.id.account).isVisible = false
            }

            // The emitted status value goes into the first row, which the presenter above focuses
            // when its view is created.
            elements += ConnectionUnavailableRowPresenter.ConnectionUnavailableRow(it)

            elements += ListRow(menu.toList().toArrayObjectAdapter(ItemPresenterSelector))
            if (isLauncher) {
                // The row count comes from MainMenuFragmentOnline, so both menus lay out apps the
                // same way.
                elements += MultiListRow(
                    MainMenuFragmentOnline.APP_ROWS_COUNT,
                    HeaderItem(getString(R.string.applications)),
                    appsAdapter
                )
            }

            // This replaces every row, so no earlier rows survive a status change.
            adapter.setElements(elements)
        }
    }

    private val focusViewRunnable = Runnable {  focusView?.requestFocus() }
    private val restorePositionRunnable = Runnable {
        // With lastSelectedRow still at -1, no row is remembered and the lookup has no row to
        // find.
        val rowViewHolder = rowsSupportFragment?.findRowViewHolderByPosition(lastSelectedRow)
        val childView = (rowViewHolder as? ListRowPresenter.ViewHolder)
            ?.gridView?.getChildAt(lastSelectedColumn) as? ViewGroup
        val firstChild = childView?.getChildAt(0)
        if (firstChild != null) {
            firstChild.requestFocus()
        } else {
            rowViewHolder?.view?.requestFocus()
        }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // A click that comes after detaching is ignored.
        val ctx = context ?: return
        // Only MenuItem items are handled. Menu ids not listed below do nothing.
        when (item) {
            is MenuItem -> {
                when (item.itemId) {
                    R.id.about -> AboutActivity.start(ctx)
                    R.id.settings -> PreferencesActivity.start(ctx)
                    R.id.support -> SupportActivity.start(ctx)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the network status and installed-apps subscriptions. After this call, anything
        // added to the CompositeDisposable is disposed at once.
        disposables.dispose()
    }
}
