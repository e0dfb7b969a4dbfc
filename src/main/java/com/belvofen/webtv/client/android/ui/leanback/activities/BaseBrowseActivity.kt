/*
 * Hosts a Leanback browse fragment in the activity's content container and gives subclasses a
 * small API over it. The fragment comes from a lazy lookup that reuses a fragment already in that
 * container or makes a new CustomBrowseFragment. onCreate attaches it once and then configures it
 * with the shared row adapter, this activity as click and selection listener, and an icon header
 * presenter. Subclasses react by overriding the empty item callbacks and the search hooks. Most
 * other members only forward reads and writes to the fragment.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BrowseFrameLayout
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.leanback.presenters.MultiListRowPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.IconHeaderItemPresenter
import com.belvofen.webtv.client.android.ui.util.getColorFromAttr

@SuppressLint("Registered")
open class BaseBrowseActivity :
    BaseActivity(),
    OnItemViewClickedListener,
    OnItemViewSelectedListener {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Resolved through BrowseFragmentInitializer, so after recreation this is the fragment the
     * fragment manager restored, and the transaction and configuration in onCreate both act on
     * that same instance.
     */
    private val browseFragment by lazy(BrowseFragmentInitializer(this))

    /**
     * Holds every row the browse screen shows; BaseBrowsePageActivity appends its PageRows here.
     */
    val listRowAdapter: ArrayObjectAdapter = ArrayObjectAdapter(MultiListRowPresenter())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_browse)

        // On recreation the restored fragment is already in R.id.content and is found by the lazy
        // lookup, so it is only added on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.content,
                    browseFragment
                )
                .commit()
        }

        // Runs on every creation, restored or not, so the new adapter and listeners are attached
        // to whichever fragment instance is in use.
        browseFragment.apply {
            adapter = listRowAdapter
            onItemViewClickedListener = this@BaseBrowseActivity
            onItemViewSelectedListener = this@BaseBrowseActivity
            brandColor = getColorFromAttr(R.attr.colorAccent)
            // With this off, Back is not used by the fragment to bring the headers panel back.
            isHeadersTransitionOnBackEnabled = false

            // Needed before the showProgress and hideProgress overrides can display anything.
            progressBarManager.enableProgressBar()

            // Returns one presenter type for every header item, whatever the item is.
            setHeaderPresenterSelector(object : PresenterSelector() {
                override fun getPresenter(item: Any?): Presenter {
                    return IconHeaderItemPresenter()
                }
            })

            // Read once during onCreate, so a subclass's value must be fixed by then; without it
            // no search listener is set.
            if (shouldShowSearch) {
                setOnSearchClickedListener { onSearchClicked() }
            }
        }
    }

    open val shouldShowSearch: Boolean
        get() = false

    open fun onSearchClicked() {}

    override fun showProgress() {
        browseFragment.progressBarManager.show()
    }

    override fun hideProgress() {
        browseFragment.progressBarManager.hide()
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

    val mainFragmentRegistry: BrowseSupportFragment.MainFragmentAdapterRegistry
        get() = browseFragment.mainFragmentRegistry

    var selectedPosition: Int
        get() = browseFragment.selectedPosition
        set(row) {
            browseFragment.selectedPosition = row
        }

    var badgeDrawable: Drawable?
        get() = browseFragment.badgeDrawable
        set(value) {
            browseFragment.badgeDrawable = value
        }

    override fun setTitle(title: CharSequence?) {
        browseFragment.title = title
    }

    fun setHeadersState(state: Int) {
        browseFragment.headersState = state
    }

    fun setBrandColor(color: Int) {
        browseFragment.brandColor = color
    }

    /**
     * Moves to row `row` and then to column `cell` inside it; for example, setSelection(2, 0)
     * selects the first item of the third row without animation.
     */
    fun setSelection(row: Int, cell: Int, smooth: Boolean = false) {
        browseFragment.setSelectedPosition(
            row,
            smooth,
            ListRowPresenter.SelectItemViewHolderTask(cell)
        )
    }

    /**
     * Slides the title bar instead of hiding it: 0 puts it back, and minus its height moves it
     * just above the top edge, over 200 ms.
     */
    fun showTitle(show: Boolean) {
        val titleView = browseFragment.titleView

        // Posted so that height is read after layout; before layout it can still be 0 and hiding
        // would not move the view.
        titleView.post {
            titleView.apply {
                animate()
                    .translationY(
                        if (show) {
                            0f
                        } else {
                            -height.toFloat()
                        }
                    ).setDuration(200)
                    .start()
            }
        }
    }

    class CustomBrowseFragment : BrowseSupportFragment() {

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
            // Gives the progress bar manager the fragment's own view, so the spinner enabled in
            // onCreate is placed there.
            progressBarManager.setRootView(view)

            view.findViewById<BrowseFrameLayout?>(R.id.browse_frame)?.apply {
                // Sends D-pad focus to the view whose id is set as the focused view's next-focus
                // id for that direction. An unset id or an unlisted direction gives null, which
                // lets BrowseFrameLayout use its normal focus search.
                onFocusSearchListener =
                    BrowseFrameLayout.OnFocusSearchListener { focused, direction ->
                        when (direction) {
                            View.FOCUS_LEFT -> focused.rootView.findViewById(focused.nextFocusLeftId)
                            View.FOCUS_RIGHT -> focused.rootView.findViewById(focused.nextFocusRightId)
                            View.FOCUS_UP -> focused.rootView.findViewById(focused.nextFocusUpId)
                            View.FOCUS_DOWN -> focused.rootView.findViewById(focused.nextFocusDownId)
                            View.FOCUS_FORWARD -> focused.rootView.findViewById(focused.nextFocusForwardId)
                            else -> null
                        }
                    }
            }

            return view
        }
    }
}
