/*
 * Drives the main browse screen of a TV client while it is online: a leanback browse fragment
 * whose rows come from a background load and whose clicks open playback, catalogs, settings,
 * promos or installed apps. onCreate wires the listeners and subscribes to the repositories.
 * Subscription state raises or clears blocking dialogs, and changes to channels, unfinished or
 * favorite movies and network status all lead to loadData, which cancels earlier loads, runs
 * LoadDataCallback and then swaps the splash for the rows. onItemSelected records the last
 * selection, and onResume uses it to put the focus back, either directly or through
 * restorePosition. Every subscription lives in one bag, which onDestroy clears together with
 * pending async work.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.core.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.AppRepository
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.PromoRepository
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.ui.leanback.activities.AboutActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.AccountInfoActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.FavoritesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.PreferencesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SupportActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MoviePlayerActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.MoreMenuItemPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.MultiListRowPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.indexOfFirst
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.leanback.util.toList
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.startPackage
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.handleNavigation
import com.belvofen.webtv.client.api.entities.contentitem.ContentItem
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.promo.Promo
import com.kennyc.view.MultiStateView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

/**
 * Acts as its own click and selection listener, but selection reaches onItemSelected only through
 * the wrapper set in onCreate.
 */
class MainMenuFragmentOnline : BrowseSupportFragment(),
                               OnItemViewClickedListener,
                               OnItemViewSelectedListener {
    companion object {
        /**
         * Matched against the id of a MoreMenuItemPresenter.Item in onItemClicked to open the TV
         * or the movie catalog.
         */
        val ALL_TV = 0
        val ALL_MOVIES = 1
        val APP_ROWS_COUNT = 2
        val CHANNELS_ID = 3L
        const val APTOIDE_URL = "https://static.cdn.lbcdn.com/apk/Miscellaneous/AptoideTV.apk"
        /**
         * The package launchStore tries to start first; the download dialog appears only when
         * starting it fails.
         */
        const val APTOIDETV_PACKAGE_NAME = "cm.aptoidetv.pt"
    }
    
    /**
     * Read only in onCreate, so it must be set before onCreate runs for the installed apps to be
     * loaded.
     */
    var isLauncher = false
    
    var task: AsyncTask<*, *, *>? = null
    /**
     * Tracks which MultiStateView state should show, so a view created in the middle of a load
     * starts on the splash.
     */
    private var isLoading = false
    /**
     * Uses context!!, so the first read must come after the fragment is attached; onCreate reads
     * it only inside its context check.
     */
    internal val userContent by lazy { UserContent.get(context!!) }
    private val disposables = CompositeDisposable()
    
    /**
     * Filled in onCreate from AppRepository, and only when isLauncher is set.
     */
    val appsAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    /**
     * The first read also installs this adapter as the fragment's adapter through setAdapter, so
     * no rows show until something touches it.
     */
    internal val adapter: ArrayObjectAdapter by lazy {
        ArrayObjectAdapter(MultiListRowPresenter()).also { setAdapter(it) }
    }
    
    // What LoadDataBody awaits, each run on the loading thread
    internal val customerLookup = MainMenuFragmentOnlineLoadDataCustomer
    internal val providerLookup = MainMenuFragmentOnlineLoadDataProvider
    internal val promosLookup = MainMenuFragmentOnlineLoadDataPromos
    /**
     * Lazy because it needs a context, which does not exist when the fragment is constructed.
     */
    internal val channelsLookup by lazy { MainMenuFragmentOnlineLoadDataChannels(context!!) }
    internal val unfinishedMoviesLookup = MainMenuFragmentOnlineLoadDataUnfinishedMovies(this)
    internal val favoriteMoviesLookup = MainMenuFragmentOnlineLoadDataFavoriteMovies(this)
    internal val popularMoviesLookup = MainMenuFragmentOnlineLoadDataPopularMovies
    /**
     * Builds a new lookup on every call and invokes it at once with the given channels.
     */
    internal fun channelsRowLookup(channels: List<Any>) = MainMenuFragmentOnlineLoadDataChannelsRow(channels)()
    
    // The item selected last, kept by onItemSelected for restorePosition
    internal var lastSelectedView: View? = null
    /**
     * Stays at -1 until the first selection made while resumed; showContent then picks the first
     * focus, and restorePosition returns early.
     */
    internal var lastSelectedRow = -1
    /**
     * An index among the grid's attached child views, not an adapter position; it becomes -1 when
     * the row holder is not a ListRowPresenter one or the view is not a child.
     */
    internal var lastSelectedColumn = -1
    
    /**
     * Built once and not cancelable, so the user has to pick one of its buttons: Settings closes
     * it and opens preferences, while Exit finishes the activity.
     */
    private val noActiveSubscriptionsDialog by lazy {
        val context = context!!
        AlertDialog.Builder(context)
            .setMessage(R.string.all_subscriptions_expired)
            .setPositiveButton(R.string.extend, null)
            .setNeutralButton(R.string.settings) { dialog, _ ->
                dialog.cancel()
                
                // Uses the context captured when the dialog was built, not the fragment's current
                // one.
                PreferencesActivity.start(context)
            }
            .setNegativeButton(R.string.exit) { _, _ -> activity?.finish() }
            .setCancelable(false)
            .create()
            .apply {
                // The positive button gets its own listener after the dialog is shown, which
                // replaces the default one that closes the dialog. The dialog therefore stays up
                // while the account screen opens.
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener { AccountInfoActivity.start(context) {
                            // On return from the account screen, every repository is invalidated
                            // and the rows are reloaded.
                            invalidateData()
                        } }
                }
            }
    }
    
    // Offered over the dialog above while no subscription is active; No leaves that one in force
    internal val activationOfferDialog by lazy(NoActiveSubscriptionsDialogFactory(this))
    
    internal val expiringSubscriptionsDialog by lazy(MainMenuFragmentOnlineExpiringSubscriptionsDialogFactory(this))
    
    private fun showLoading() {
        // Set before the state change, so it still holds when the view does not exist yet and
        // onCreateView reads it later.
        isLoading = true
        (view as? MultiStateView)?.viewState = MultiStateView.VIEW_STATE_LOADING
    }
    
    private fun showContent() {
        // Cleared even after a failed load, because loadData calls this from its finally block.
        isLoading = false
        (view as? MultiStateView)?.viewState = MultiStateView.VIEW_STATE_CONTENT
        // At first the focus goes to the first row, or to the menu row below the promo row
        if (lastSelectedRow < 0 && adapter.size() > 0) {
            // True only when the first row is a ListRow whose first item is a Promo; an empty
            // adapter or a non-list first row gives false.
            val promoRow = (adapter.toList().firstOrNull() as? ListRow)?.adapter?.toList()?.firstOrNull() is Promo
            // Posted so the selection runs after the rows just added have been laid out.
            view?.post(if (promoRow) MainMenuFragmentOnlineSelectMenuRow(this) else MainMenuFragmentOnlineSelectTopRow(this))
        }
    }
    
    /**
     * All four repositories are invalidated before the reload, so loadData fetches fresh data
     * instead of cached data.
     */
    internal fun invalidateData() {
        CustomerRepository.invalidate()
        PromoRepository.invalidate()
        TvRepository.invalidate()
        MovieRepository.invalidate()
        
        loadData()
    }
    
    /**
     * Set by the selection wrapper even while the fragment is not resumed; onKeyDown reads it.
     */
    private var currentItem: Any? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Without a context, nothing here is set up: no listeners, subscriptions or loading state.
        context?.let { context ->
            headersState = HEADERS_DISABLED
            
            badgeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_logo)
            if (isLauncher) {
                disposables += AppRepository.getInstalledApps(context)
                        .subscribe { apps -> appsAdapter.setElements(apps) }
            }
            
            // SearchClickListener receives the context captured here.
            setOnSearchClickedListener(SearchClickListener(context))
            setOnItemViewClickedListener(this)
            setOnItemViewSelectedListener(this)
            
            // Replaces the listener set just above, so each selection first stores currentItem and
            // then goes on to onItemSelected.
            setOnItemViewSelectedListener(object : OnItemViewSelectedListener {
                override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?,
                                            item: Any?,
                                            rowViewHolder: RowPresenter.ViewHolder?,
                                            row: Row?) {
                    currentItem = item
                    this@MainMenuFragmentOnline.onItemSelected(itemViewHolder, item, rowViewHolder, row)
                }
            })
            
            // An empty list shows both dialogs, with the activation offer on top; the isShowing
            // check stops it from being shown twice on repeated emissions. A non-empty list closes
            // both.
            disposables += CustomerRepository.getActiveSubscriptions().subscribe { subscriptions ->
                if (subscriptions.isEmpty()) {
                    noActiveSubscriptionsDialog.show()
                    if (!activationOfferDialog.isShowing) activationOfferDialog.show()
                } else {
                    activationOfferDialog.dismiss()
                    noActiveSubscriptionsDialog.dismiss()
                }
            }
            disposables += CustomerRepository.getExpiredSubscriptions()
                    .subscribe(MainMenuFragmentOnlineOnCreate4(this))
            // Handles subscriptions that expire within the next 14 days.
            disposables += CustomerRepository.getExpiringSubscriptions(14, TimeUnit.DAYS)
                    .subscribe(MainMenuFragmentOnlineOnCreate5<Any>(this))
            
            // The splash is raised before any of the streams below can trigger a load.
            showLoading()
            // The three list streams are merged, so an emission from any of them reaches
            // MainMenuFragmentOnlineReloadOnChange.
            disposables += Observable.merge<List<ContentItem>>(
                            TvRepository.getRecommendedChannels(context),
                            userContent.unfinishedMovies,
                            userContent.favoriteMovies
                    ).subscribe(MainMenuFragmentOnlineReloadOnChange(this))
            // Every network status emission reloads the rows, whatever its value.
            disposables += NetworkDiagnosticsService.networkStatus.subscribe { loadData() }
        }
    }
    
    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?,
                                item: Any?,
                                rowViewHolder: RowPresenter.ViewHolder?,
                                row: Row?) {
        // Only what the user selects is kept, not what building the rows selects while away
        if (!isResumed) return
        lastSelectedView = itemViewHolder?.view
        // The row index comes from the rows fragment's current position, not from the row
        // argument.
        lastSelectedRow = rowsSupportFragment.selectedPosition
        lastSelectedColumn = (rowViewHolder as? ListRowPresenter.ViewHolder)?.gridView
                ?.indexOfChild(itemViewHolder?.view) ?: -1
    }
    
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?,
                               item: Any?,
                               rowViewHolder: RowPresenter.ViewHolder?,
                               row: Row?) {
        // Nothing happens once the fragment is detached from its activity. Each item type opens
        // its own screen, and a TV channel is played with all the channels of its row as the list.
        activity?.also { activity ->
            when (item) {
                is TvChannel -> TvChannelPlaybackActivity.start(
                        activity, item, getString(R.string.most_watched),
                        itemViewHolder?.view,
                        (row as ListRow).adapter.toList().filterIsInstance<TvChannel>())
                is VideoTitle -> MovieDetailsActivity.start(
                        activity, item, itemViewHolder?.view?.findViewById(R.id.main_image))
                is MoreMenuItemPresenter.Item -> when (item.id) {
                    ALL_TV -> TvCatalogActivity.start(activity)
                    ALL_MOVIES -> MovieCatalogActivity.start(activity)
                }
                is MenuItem -> when (item.itemId) {
                    R.id.about -> AboutActivity.start(activity)
                    // The account screen's return callback reloads the data, as the dialog does.
                    R.id.account -> AccountInfoActivity.start(activity) {
                        invalidateData()
                    }
                    R.id.applications -> launchStore()
                    R.id.favorites -> FavoritesActivity.start(activity)
                    R.id.movies -> MovieCatalogActivity.start(activity)
                    R.id.settings -> PreferencesActivity.start(activity)
                    R.id.support -> ActivityUtil.on(activity, SupportActivity::class).start()
                    R.id.tv -> TvCatalogActivity.start(activity)
                }
                is Promo -> item.handleNavigation(activity,
                                                  itemViewHolder?.view) { invalidateData() }
                is ResolveInfo -> try {
                    // Installed apps are started through an explicit component built from the
                    // package and activity name.
                    val activityInfo = item.activityInfo
                    val component = ComponentName(activityInfo.applicationInfo.packageName,
                                                  activityInfo.name)
                    val intent = Intent(Intent.ACTION_MAIN).apply {
                        addCategory(Intent.CATEGORY_LAUNCHER)
                        // The leanback launcher category is added only from API 21 on.
                        if (Build.VERSION.SDK_INT >= 21) {
                            addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                        }
                        // The app starts in a new, cleared task, so it never runs inside this
                        // app's task.
                        flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        this.component = component
                    }
                    // A failure to start the app is caught below and shown as a toast with the
                    // app's label.
                    startActivity(intent)

                } catch (e: Throwable) {
                    activity.toast(getString(
                            R.string.cant_start_placeholder,
                            item.loadLabel(activity.packageManager)
                    ))
                }
            }
        }
    }
    
    private fun launchStore() {
        val context = context ?: return
        val activity = activity ?: return
        
        // startPackage returns false when the package cannot be started, and only then does the
        // dialog offer the download.
        if (!context.startPackage(APTOIDETV_PACKAGE_NAME)) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.aptoidetv_not_installed_alert)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, MainMenuFragmentOnlineDownloadStore(this, activity, context))
                    .show()
        }
    }
    
    internal fun loadData() {
        context?.let { context ->
            context.async.cancelAll()
            // The finally block runs after both success and error, so the splash is always
            // replaced.
            context.async(LoadDataCallback(this, context)) onError LoadDataErrorHandler(context) finally {
                showContent()
            }
        }
    }
    
    /**
     * Gives the focus back where it was. The channels row puts the channel watched last first, so
     * there its first item is selected; elsewhere the item at the saved row and column.
     */
    internal fun restorePosition() {
        val view = view ?: return
        if (lastSelectedRow < 0) return
        // The holder is null when the saved row is no longer in the adapter or is not laid out.
        val holder = rowsSupportFragment.findRowViewHolderByPosition(lastSelectedRow)
        when {
            holder is ListRowPresenter.ViewHolder &&
                    lastSelectedRow == adapter.indexOfFirst(MainMenuFragmentOnlineIsChannelsRow) -> {
                // The three posts run in order: the first item is selected, then the row is
                // focused, then the first child view is focused if one is attached.
                holder.gridView.post(MainMenuFragmentOnlineSelectFirstInRow(holder))
                holder.gridView.post(MainMenuFragmentOnlineFocusRow(holder.view))
                holder.gridView.getChildAt(0)?.let {
                    holder.gridView.post(MainMenuFragmentOnlineFocusFirstInRow(it))
                }
            }
            holder != null -> {
                view.post(MainMenuFragmentOnlineFocusSavedItem(this))
                // The item found there is then the one selected last
                view.post(MainMenuFragmentOnlineRequestFocus(this))
            }
            else -> {
                // The row is gone: the first row's first item, and the focus moved down into the
                // rows by a key press, which blocks until delivered, so off the UI thread
                view.post(MainMenuFragmentOnlineSelectFirstRow(this))
                // The key press runs after the posts above have been queued.
                Thread(MainMenuFragmentOnlinePressDpadDown).start()
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        val view = view ?: return
        // A still-attached view means the rows were not rebuilt while another screen was on top.
        if (lastSelectedView?.isAttachedToWindow == true) {
            // Back from another screen with the rows as they were: the item left keeps the focus
            view.post(MainMenuFragmentOnlineFocusLastSelected(this))
        } else {
            // The rows were built again meanwhile: the saved position, then its item
            val restore = MainMenuFragmentOnlineRestorePosition(this)
            view.post(restore)
            // Posted after the restore, so it runs only once the restore has run.
            view.post(MainMenuFragmentOnlineRestorePositionFocus(restore))
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val mainView = super.onCreateView(inflater, container, savedInstanceState)
        // Wraps the browse view so loading and content can be swapped; the flag decides which
        // state shows at first.
        return MultiStateView(context).apply {
            setViewForState(mainView, MultiStateView.VIEW_STATE_CONTENT, !isLoading)
            setViewForState(R.layout.activity_main_menu_splash, MultiStateView.VIEW_STATE_LOADING, isLoading)
            setAnimateLayoutChanges(true)
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        
        // Cancels pending loads, so their callbacks do not run after destruction.
        async.cancelAll()
        // Cleared, not disposed: the activity keeps this same fragment instance
        disposables.clear()
    }
    
    /**
     * Called by the host with raw key codes. It returns true only for play keys while a VideoTitle
     * is selected and a context exists, and false otherwise, so other keys keep their normal
     * handling.
     */
    fun onKeyDown(keyCode: Int): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
        KeyEvent.KEYCODE_MEDIA_PLAY -> {
            val item = currentItem
            val context = context
            when {
                item is VideoTitle && context != null -> {
                    MoviePlayerActivity.start(context, item, true)
                    true
                }
                else -> false
            }
        }
        else -> false
    }
}
