/*
 * Lets the user reorder the installed apps in a leanback grid and uninstall one of them, starting
 * with the app passed in the launch intent already picked up. The grid is built by driving a
 * ListRowPresenter by hand inside appsContainer and is filled from AppRepository. While an app is
 * selected, each focus move inside the grid moves that app in the adapter. Focusing the remove
 * button flies the selected view onto it, and clicking the button starts the system uninstall.
 * Done saves each app's position through AppRepository and closes the screen.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.RowPresenter
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.AppRepository
import com.belvofen.webtv.client.android.ui.leanback.fragments.MainMenuFragmentOnline
import com.belvofen.webtv.client.android.ui.leanback.presenters.ResolveInfoPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.indexOfFirst
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.leanback.util.toList
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast

import io.reactivex.disposables.CompositeDisposable

import kotlin.properties.Delegates

class AppManagerActivity : BaseActivity() {
    companion object {
        /**
         * The ResolveInfo is stored under the "item" key, which is the key selectedItem reads
         * back.
         */
        fun start(context: Context, selectedItem: ResolveInfo) {
            ActivityUtil.on(context, AppManagerActivity::class)
                    .putArgs("item", selectedItem)
                    .start()
        }
    }

    private val subscriptions = CompositeDisposable()
    /**
     * Holds the x/y a view had before it was flown onto the remove button, so it can return there
     * when the button loses focus. A view's entry is dropped when its app moves, so the next focus
     * records its new home.
     */
    private val positionMap = hashMapOf<View, Pair<Float, Float>>()

    /**
     * Guards the one-time bind of the grid. Later emissions of installed apps only replace the
     * adapter contents.
     */
    private var isSelectionInitialized = false
    /**
     * Stays true from a pending move until focus is restored. Setting selectedPosition fires the
     * selection listener again, and without this flag that would start another move.
     */
    private var isPositionChanging = false

    private val appsAdapter = ArrayObjectAdapter(object : ResolveInfoPresenter() {
        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
            super.onBindViewHolder(viewHolder, item)
            (item as? ResolveInfo)?.let { app ->
                if (selectedApp?.activityInfo?.packageName == app.activityInfo.packageName) {
                    // Rebinding after a move can give the selected app a new view, so the
                    // reference is refreshed here. The parent of the presenter view is kept
                    // because that is the view that gets animated.
                    selectedView = viewHolder.view.parent as View
                }

                viewHolder.view.setOnClickListener {
                    // Toggles the selection. With nothing selected the clicked app becomes
                    // selected, but with any app selected, clicking any item clears the selection.
                    selectedApp = if (selectedApp == null) app else null
                    selectedView = if (selectedApp != null) it.parent as View else null
                }
            }
        }
    })

    /**
     * On each change, Done is shown only when nothing is selected. The remove button, fab and
     * background slide to the remove_button_up_translation offset when an app is selected, or down
     * by the remove button's own height when it is cleared.
     */
    private var selectedApp: ResolveInfo? by Delegates.observable<ResolveInfo?>(null) { _, old, new ->
        if (old != new) {
            findViewById<Button>(R.id.done).visibility = if (new == null) View.VISIBLE else View.INVISIBLE

            // Posted so the remove button has been measured and its height is non-zero.
            findViewById<View>(R.id.removeButton).post {
                val translationYPX = resources.getDimensionPixelSize(R.dimen.remove_button_up_translation)

                findViewById<View>(R.id.removeButton).animate()
                        .translationY(if (new != null) translationYPX.toFloat() else findViewById<View>(R.id.removeButton).height.toFloat())
                        .start()
                findViewById<ImageView>(R.id.removeFab).animate()
                        .translationY(if (new != null) translationYPX.toFloat() else findViewById<View>(R.id.removeButton).height.toFloat())
                        .start()
                findViewById<View>(R.id.removeFabBackground).animate()
                        .translationY(if (new != null) translationYPX.toFloat() else findViewById<View>(R.id.removeButton).height.toFloat())
                        .start()
            }
        }
    }

    private var selectedView: View? = null
    private var viewHolder: ListRowPresenter.ViewHolder? = null

    private val selectedItem get() = (intent.getParcelableExtra("item") as ResolveInfo?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_manager)

        selectedApp = selectedItem

        val presenter = object : ListRowPresenter() {
            override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder?, item: Any?) {
                // Kept so the listener below and later moves can set the grid's selected position.
                this@AppManagerActivity.viewHolder = viewHolder as ViewHolder

                // Initial focus goes to the launching app's position in the adapter.
                this@AppManagerActivity.viewHolder?.gridView?.selectedPosition = appsAdapter.indexOfFirst {
                    (it as? ResolveInfo)?.activityInfo?.packageName == selectedItem!!.activityInfo.packageName
                }
                this@AppManagerActivity.viewHolder?.gridView?.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                    override fun onChildViewHolderSelected(parent: RecyclerView?, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {

                        val app = selectedApp

                        // While an app is selected, moving the selection moves the app itself
                        if (app != null && !isPositionChanging) {
                            // Forgets the stored home position, since the view is about to move to
                            // a new slot.
                            selectedView?.let { positionMap.remove(it) }
                            val indexOfItem = appsAdapter.indexOfFirst {
                                it is ResolveInfo && app.activityInfo.packageName == it.activityInfo.packageName
                            }

                            if (indexOfItem >= 0) {
                                isPositionChanging = true
                                // The move is posted out of the selection callback, and selection
                                // is restored in a second post after the adapter change. For
                                // example, with the app at index 2 and focus moving to 3, move(2,
                                // 3) runs, then selectedPosition is set to 3 so focus stays on the
                                // moved app.
                                findViewById<FrameLayout>(R.id.appsContainer).post {
                                    appsAdapter.move(indexOfItem, position)
                                    findViewById<FrameLayout>(R.id.appsContainer).post {
                                        this@AppManagerActivity.viewHolder?.gridView?.selectedPosition = position
                                        isPositionChanging = false
                                    }
                                }
                            }
                        }
                    }
                })
                super.onBindRowViewHolder(viewHolder, item)
            }
        }
        // Uses the same row count as the main menu grid.
        presenter.setNumRows(MainMenuFragmentOnline.APP_ROWS_COUNT)

        // No rows fragment is involved, so the view holder is created against the container and
        // its view is added by hand.
        val vh = presenter.onCreateViewHolder(findViewById<FrameLayout>(R.id.appsContainer))
        val row = ListRow(appsAdapter)
        findViewById<FrameLayout>(R.id.appsContainer).addView(vh.view)

        subscriptions.add(AppRepository.getInstalledApps(this)
                .subscribe {
                    appsAdapter.setElements(it)
                    if (!isSelectionInitialized) {
                        presenter.onBindViewHolder(vh, row)
                        isSelectionInitialized = true
                    }
                })

        findViewById<View>(R.id.removeButton).setOnClickListener {
            val app = selectedApp

            if (app != null) {
                // Moving focus off the remove button first lets its focus-loss handler run while
                // selectedView is still set, which sends the view back to its home position.
                selectedView?.requestFocus()
                selectedView = null
                selectedApp = null

                // Asks the system to uninstall by package URI. If no activity handles the intent,
                // a toast is shown instead.
                val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
                intent.data = Uri.parse("package:" + app.activityInfo.packageName)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    toast(R.string.cant_uninstall_app)
                }
            }
        }

        // Does nothing unless an app view is selected.
        findViewById<View>(R.id.removeButton).setOnFocusChangeListener { view, hasFocus ->
            selectedView?.let { selectedView ->
                val location = IntArray(2) { 0 }
                view.getLocationOnScreen(location)

                // The first focus records the view's current position as its home.
                val previousPosition = positionMap.getOrPut(selectedView) { selectedView.x to selectedView.y }
                // Centres the view horizontally over the button and lifts it above the button by
                // the container's top padding plus height/1.2. For example, a button at x 500 with
                // width 200 and a view with width 100 gives x = 500 + 100 - 50 = 550.
                val newPosition = location[0].toFloat() + view.width / 2 - selectedView.width / 2 to
                        location[1].toFloat() - findViewById<FrameLayout>(R.id.appsContainer).paddingTop - selectedView.height / 1.2f
                val translationYPX = resources.getDimensionPixelSize(R.dimen.remove_button_up_translation).toFloat()

                // When focused, the button sits at rest at full alpha. When unfocused, it dims to
                // 0.6 and shifts down by the dimension.
                view.animate()
                        .alpha(if (hasFocus) 1f else 0.6f)
                        .translationY(if (hasFocus) 0f else translationYPX)
                        .start()
                findViewById<View>(R.id.removeFabBackground).animate()
                        .translationY(if (hasFocus) 0f else translationYPX)
                        .scaleX(if (hasFocus) 1f else 0f)
                        .scaleY(if (hasFocus) 1f else 0f)
                        .start()
                // When unfocused the fab grows to 1.5 while its background shrinks to 0, and both
                // return to scale 1 on focus.
                findViewById<ImageView>(R.id.removeFab).animate()
                        .translationY(if (hasFocus) 0f else translationYPX)
                        .scaleX(if (hasFocus) 1f else 1.5f)
                        .scaleY(if (hasFocus) 1f else 1.5f)
                        .start()

                selectedView.animate()
                        .x(if (hasFocus) newPosition.first else previousPosition.first)
                        .y(if (hasFocus) newPosition.second else previousPosition.second)
                        .start()

                findViewById<TextView>(R.id.removeText).animate()
                        .alpha(if (hasFocus) 1f else 0f)
                        .start()
            }
        }

        // Posted so the whole hierarchy exists before clipping is turned off, which lets the moved
        // view draw outside its parents.
        findViewById<View>(android.R.id.content).post {
            cancelClipping()
        }

        // Saves each app paired with its current adapter index (the first is 0), then closes the
        // screen.
        findViewById<Button>(R.id.done).setOnClickListener {
            val apps = appsAdapter.toList()
                    .mapNotNull { it as? ResolveInfo }
                    .mapIndexed { index, resolveInfo -> resolveInfo to index }
                    .toTypedArray()
            AppRepository.setAppsIndex(this, *apps)
            finish()
        }
    }

    /**
     * Walks every ViewGroup below the given view, starting from the content root by default.
     */
    private fun cancelClipping(view: View = findViewById(android.R.id.content)) {
        if (view is ViewGroup) {
            view.clipChildren = false
            view.clipToPadding = false
            for (i in 0 until view.childCount) {
                cancelClipping(view.getChildAt(i))
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the installed-apps stream once the activity is gone, and the next line drops the
        // stored view references.
        subscriptions.dispose()
        positionMap.clear()
    }
}
