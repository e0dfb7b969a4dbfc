package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.core.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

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
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SupportActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MoviePlayerActivity
import com.belvofen.webtv.client.android.ui.leanback.dialogs.FullscreenProgressDialog
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.MoreMenuItemPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.MultiListRowPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.leanback.util.toList
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.startPackage
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.DownloadLoadAsyncTask
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.formatDuration
import com.belvofen.webtv.client.android.util.handleNavigation
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.promo.Promo
import com.kennyc.view.MultiStateView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

class MainMenuFragmentOnline : BrowseSupportFragment(),
                               OnItemViewClickedListener,
                               OnItemViewSelectedListener {
    companion object {
        val ALL_TV = 0
        val ALL_MOVIES = 1
        val APP_ROWS_COUNT = 2
        val CHANNELS_ID = 3L
        const val APTOIDE_URL = "https://static.cdn.lbcdn.com/apk/Miscellaneous/AptoideTV.apk"
        const val APTOIDETV_PACKAGE_NAME = "cm.aptoidetv.pt"
    }
    
    var isLauncher = false
    
    var task: AsyncTask<*, *, *>? = null
    private var isLoading = false
    internal val userContent by lazy { UserContent.get(context!!) }
    private val disposables = CompositeDisposable()
    
    val appsAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    internal val adapter: ArrayObjectAdapter by lazy {
        ArrayObjectAdapter(MultiListRowPresenter()).also { setAdapter(it) }
    }
    
    private val noActiveSubscriptionsDialog by lazy {
        val context = context!!
        AlertDialog.Builder(context)
            .setMessage(R.string.all_subscriptions_expired)
            .setPositiveButton(R.string.extend, null)
            .setNeutralButton(R.string.settings) { dialog, _ ->
                dialog.cancel()
                
                PreferencesActivity.start(context)
            }
            .setNegativeButton(R.string.exit) { _, _ -> activity?.finish() }
            .setCancelable(false)
            .create()
            .apply {
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener { AccountInfoActivity.start(context) {
                            invalidateData()
                        } }
                }
            }
    }
    
    private val expiringSubscriptionsDialog by lazy {
        val context = context!!
        AlertDialog.Builder(context)
            .setPositiveButton(R.string.extend, null)
            .setNeutralButton(R.string.settings, null)
            .setNegativeButton(R.string.exit, null)
            .setCancelable(false)
            .create()
            .apply {
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener {
                            dismiss()
                            AccountInfoActivity.start(context) {
                                invalidateData()
                            }
                        }
                    getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setOnClickListener {
                            dismiss()
                            PreferencesActivity.start(context)
                        }
                    getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setOnClickListener { activity?.finish() }
                }
            }
    }
    
    private fun showLoading() {
        isLoading = true
        (view as? MultiStateView)?.viewState = MultiStateView.VIEW_STATE_LOADING
    }
    
    private fun showContent() {
        isLoading = false
        (view as? MultiStateView)?.viewState = MultiStateView.VIEW_STATE_CONTENT
    }
    
    internal fun invalidateData() {
        CustomerRepository.invalidate()
        PromoRepository.invalidate()
        TvRepository.invalidate()
        MovieRepository.invalidate()
        
        loadData()
    }
    
    private var currentItem: Any? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        context?.let { context ->
            headersState = HEADERS_DISABLED
            
            badgeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_logo)
            if (isLauncher) {
                disposables += AppRepository.getInstalledApps(context)
                        .subscribe { apps -> appsAdapter.setElements(apps) }
            }
            
            setOnSearchClickedListener { context.startActivity(Intent(context, SearchActivity::class.java)) }
            setOnItemViewClickedListener(this)
            setOnItemViewSelectedListener(this)
            
            setOnItemViewSelectedListener(object : OnItemViewSelectedListener {
                override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?,
                                            item: Any?,
                                            rowViewHolder: RowPresenter.ViewHolder?,
                                            row: Row?) {
                    currentItem = item
                }
            })
            
            disposables += CustomerRepository.getActiveSubscriptions().subscribe { subscriptions ->
                if (subscriptions.isEmpty()) {
                    noActiveSubscriptionsDialog.show()
                } else {
                    noActiveSubscriptionsDialog.dismiss()
                }
            }
            disposables += CustomerRepository.getExpiringSubscriptions(14, TimeUnit.DAYS)
                    .subscribe { subscriptions ->
                        if (subscriptions.isEmpty()) {
                            expiringSubscriptionsDialog.dismiss()
                        } else {
                            expiringSubscriptionsDialog.apply {
                                setMessage(resources.getQuantityString(
                                        R.plurals.subscription_expires,
                                        subscriptions.count(), subscriptions.asSequence()
                                        .map { it.to?.formatDuration(context) }
                                        .filter { it != null }
                                        .joinToString { it!! }
                                ))
                                show()
                            }
                        }
                    }
            
            showLoading()
            disposables += Observable.merge(
                            TvRepository.getRecommendedChannels(context),
                            userContent.unfinishedMovies,
                            userContent.favoriteMovies,
                            NetworkDiagnosticsService.networkStatus
                    ).subscribe { loadData() }
        }
    }
    
    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?,
                                item: Any?,
                                rowViewHolder: RowPresenter.ViewHolder?,
                                row: Row?) {}
    
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?,
                               item: Any?,
                               rowViewHolder: RowPresenter.ViewHolder?,
                               row: Row?) {
        activity?.let { activity ->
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
                    val activityInfo = item.activityInfo
                    val component = ComponentName(activityInfo.applicationInfo.packageName,
                                                  activityInfo.name)
                    val intent = Intent(Intent.ACTION_MAIN).apply {
                        addCategory(Intent.CATEGORY_LAUNCHER)
                        if (Build.VERSION.SDK_INT >= 21) {
                            addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                        }
                        flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        this.component = component
                    }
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
        
        if (!context.startPackage(APTOIDETV_PACKAGE_NAME)) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.aptoidetv_not_installed_alert)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        fun AsyncTask<*, *, *>.isFinished() = status == AsyncTask.Status.FINISHED
                        fun String.shorten(length: Int) =
                                if (this.length < length) this else "${
                                        this.substring(0, length)}…"
                        
                        // Only one download of the store may run at a time
                        if (task?.isFinished() != false) {
                            task = DownloadLoadAsyncTask(activity, Uri.parse(APTOIDE_URL),
                                                         "aptoide.apk", {}, {
                                        DownloadLoadAsyncTask.InstallAPK(
                                                it!!, APTOIDETV_PACKAGE_NAME)
                                                .execute(context)
                                    }, {
                                FullscreenProgressDialog(context, context.getString(
                                        R.string.downloading_placeholder,
                                        APTOIDE_URL.shorten(15)))
                            }).apply {
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                            }
                        }
                    }
                    .show()
        }
    }
    
    internal fun loadData() {
        context?.let { context ->
            context.async.cancelAll()
            context.async {
                val promos = PromoRepository.getPromos().blockingFirst()
                val channels = TvRepository.getRecommendedChannels(context).blockingFirst()
                val unfinishedMovies = userContent.unfinishedMovies.blockingFirst()
                val favoriteMovies = userContent.favoriteMovies.blockingFirst()
                
                uiThread {
                    adapter.clear()
                    
                    if (promos.isNotEmpty()) {
                        adapter.add(ListRow(
                                HeaderItem(adapter.size().toLong(), ""),
                                ArrayObjectAdapter(ItemPresenterSelector).apply { addAll(0, promos) }))
                    }
                    if (appsAdapter.size() != 0) {
                        adapter.add(ListRow(HeaderItem(adapter.size().toLong(), "Приложения"),
                                            appsAdapter))
                    }
                    if (channels.isNotEmpty()) {
                        adapter.add(ListRow(
                                HeaderItem(CHANNELS_ID, getString(R.string.most_watched)),
                                ArrayObjectAdapter(ItemPresenterSelector).apply {
                                    addAll(0, channels)
                                    add(MoreMenuItemPresenter.Item(ALL_TV,
                                                                   getString(R.string.all_tv_channels)))
                                }))
                    }
                    adapter.add(ListRow(
                            HeaderItem(adapter.size().toLong(), getString(R.string.recommended_movies)),
                            ArrayObjectAdapter(ItemPresenterSelector).apply {
                                addAll(0, unfinishedMovies + favoriteMovies)
                                add(MoreMenuItemPresenter.Item(ALL_MOVIES,
                                                               getString(R.string.all_movies)))
                            }))
                    
                    // The "more" row is backed by the items of the main menu resource
                    adapter.add(ListRow(
                            HeaderItem(adapter.size().toLong(), getString(R.string.more)),
                            ArrayObjectAdapter(ItemPresenterSelector).apply {
                                val menu = PopupMenu(context, null).menu
                                MenuInflater(context).inflate(R.menu.main_menu, menu)
                                for (index in 0 until menu.size()) {
                                    add(menu.getItem(index))
                                }
                            }))
                }
            } onError {
                context.toast(it.localizedMessage ?: it.toString())
            } finally {
                showContent()
            }
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val mainView = super.onCreateView(inflater, container, savedInstanceState)
        return MultiStateView(context).apply {
            setViewForState(mainView, MultiStateView.VIEW_STATE_CONTENT, !isLoading)
            setViewForState(R.layout.activity_main_menu_splash, MultiStateView.VIEW_STATE_LOADING, isLoading)
            setAnimateLayoutChanges(true)
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        
        async.cancelAll()
        disposables.dispose()
    }
    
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
