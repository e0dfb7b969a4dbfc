/*
 * Shows a leanback details screen for one VideoTitle. Assigning movie rebuilds the rows: an
 * overview row with actions, then optional list rows of screenshots, trailers and related titles.
 * The fragment is its own action and item click listener, and routes clicks to player, trailer,
 * image viewer or details activities, or to a synopsis dialog. onCreate attaches the adapter and
 * subscribes to the user's favorite movies so the favorites icon follows changes; onDestroy
 * disposes that subscription. Position 0 of the adapter is expected to hold the
 * DetailsOverviewRow, which the subscription and getFavoritesAction both read.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments.vod

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.ReportingService
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.ImageViewerActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MoviePlayerActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.TrailerPlayerActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.ActionPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.VideoTitleDescriptionPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.leanback.util.toArrayObjectAdapter
import com.belvofen.webtv.client.android.ui.util.getBitmap
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.common.Picture
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.MediaClip
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import io.reactivex.disposables.CompositeDisposable

import kotlin.properties.Delegates

class MovieDetailsFragment : DetailsSupportFragment(), OnActionClickedListener,
    BaseOnItemViewClickedListener<Any> {

    companion object {

        /**
         * These ids are compared against Action.id in onActionClicked and getFavoritesAction, so
         * they must stay distinct.
         */
        const val ACTION_PLAY = 0L
        const val ACTION_TRAILER = 1L
        const val ACTION_FAVORITES = 2L
        const val ACTION_SYNOPSIS = 3L
    }

    /**
     * The callback runs after the property has changed, and every assignment triggers it,
     * including null or the same title. This matters because createRows reads this.movie for
     * trailers and the favorite id.
     */
    var movie: VideoTitle? by Delegates.observable<VideoTitle?>(null) { _, _, movie ->
        createRows(movie)
    }

    /**
     * Null while the fragment has no context; callers then skip the favorites work.
     */
    private fun getUserContent(): UserContent? = context?.let { UserContent.get(it) }

    private val fullWidthPresenter = FullWidthDetailsOverviewRowPresenter(
        VideoTitleDescriptionPresenter(),
        LogoPresenter()
    )

    /**
     * A main-looper handler, used only to delay the start of the postponed enter transition.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Picks the row presenter by row class, so the overview row and each ListRow get different
     * presenters.
     */
    private val classPresenterSelector = ClassPresenterSelector().apply {
        addClassPresenter(DetailsOverviewRow::class.java, fullWidthPresenter)
        addClassPresenter(ListRow::class.java, ListRowPresenter())
    }

    internal val adapter = ArrayObjectAdapter(classPresenterSelector)

    private val subscriptions = CompositeDisposable()

    init {
        // Set in the initializer, so the listener is in place before the fragment builds its
        // views.
        onItemViewClickedListener = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullWidthPresenter.onActionClickedListener = this
        fullWidthPresenter.isParticipatingEntranceTransition = true

        context?.let {
            fullWidthPresenter.backgroundColor =
                ContextCompat.getColor(it, R.color.movie_details_background)
            // The adapter is attached only when a context exists at creation.
            setAdapter(adapter)
            // Each emission is the favorites list. It is searched for the current movie's id, and
            // the favorites action icon is swapped to the checked or unchecked drawable.
            getUserContent()?.favoriteMovies?.subscribe {
                // The overview row is expected at position 0; before createRows has added it, the
                // row is null and nothing is updated.
                val overviewRow = (if (adapter.size() > 0) adapter[0] else null) as? DetailsOverviewRow
                val actionsAdapter = overviewRow?.actionsAdapter as ArrayObjectAdapter?

                getFavoritesAction()?.let { action ->
                    val isFavorite = it.any { it.id == movie?.id }
                    val drawableResId = if (isFavorite) {
                        R.drawable.ic_favorites_checked
                    } else {
                        R.drawable.ic_favorites
                    }
                    context?.let {
                        action.icon = ContextCompat.getDrawable(it, drawableResId)
                        // The action and actionsAdapter both come from the row at position 0, so
                        // indexOf finds it. Only that one action item is redrawn.
                        actionsAdapter?.notifyItemRangeChanged(actionsAdapter.indexOf(action), 1)
                    }
                }
            }?.let { subscriptions.add(it) }
        }
    }

    /**
     * The item's type picks the target. A VideoTitle opens its details with main_image as the
     * shared view; a Picture opens the image viewer at its index in the movie's screenshots; a
     * MediaClip plays that trailer. Other types, or a null movie, start nothing.
     */
    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Any?
    ) {
        val context = context ?: return
        when (item) {
            is VideoTitle -> {
                MovieDetailsActivity.start(
                    context,
                    item,
                    itemViewHolder?.view?.findViewById(R.id.main_image)
                )
            }
            is Picture -> {
                ImageViewerActivity.start(context, movie?.screenshots ?: return, movie?.screenshots?.indexOf(item) ?: return)
            }
            is MediaClip -> {
                TrailerPlayerActivity.start(context, movie ?: return, item)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops favorites updates once the fragment is gone.
        subscriptions.dispose()
    }

    /**
     * Returns null before the rows exist, when position 0 is not the overview row or when the row
     * has no favorites action.
     */
    private fun getFavoritesAction(): Action? = (((if (adapter.size() > 0) adapter[0] else null) as? DetailsOverviewRow)?.actionsAdapter as ArrayObjectAdapter?)
        ?.let { actionsAdapter -> (0 until actionsAdapter.size()).map { actionsAdapter.get(it) as Action } }
        ?.firstOrNull { it.id == ACTION_FAVORITES }

    /**
     * Actions are built in a fixed order: Play, Trailer only when trailers are non-empty,
     * Favorites, and Synopsis only when the synopsis is not blank. For example, one trailer and a
     * blank synopsis give Play, Trailer and Favorites. Without a context or UserContent the method
     * returns before the adapter is touched.
     */
    internal fun createRows(movie: VideoTitle?) {
        val detailsOverviewRow = DetailsOverviewRow(movie)

        val actionsAdapter = ArrayObjectAdapter(ActionPresenterSelector())

        actionsAdapter.add(
            Action(
                ACTION_PLAY,
                getString(R.string.play),
                null,
                ContextCompat.getDrawable(context ?: return, R.drawable.ic_play)
            )
        )

        // Reads this.movie rather than the parameter; from the observable callback both hold the
        // same value.
        if (this.movie?.trailers?.isNotEmpty() == true) {
            actionsAdapter.add(
                Action(
                    ACTION_TRAILER,
                    getString(R.string.trailer),
                    null,
                    ContextCompat.getDrawable(context ?: return, R.drawable.ic_trailer)
                )
            )
        }

        actionsAdapter.add(
            Action(
                ACTION_FAVORITES,
                getString(R.string.favorites),
                null,
                ContextCompat.getDrawable(
                    context ?: return,
                    if ((getUserContent() ?: return).isMovieFavorite(this.movie?.id ?: "")) R.drawable.ic_favorites_checked else R.drawable.ic_favorites
                )
            )
        )

        if (movie?.synopsis?.isNotBlank() == true) {
            actionsAdapter.add(
                Action(
                    ACTION_SYNOPSIS,
                    getString(R.string.plot_synopsis)
                )
            )
        }

        detailsOverviewRow.actionsAdapter = actionsAdapter

        async.cancelAll()
        // The placeholder is shown first. The poster URL is the first poster's path, and the
        // bitmap is loaded off the await. A null bitmap restores the placeholder.
        async {
            detailsOverviewRow.imageDrawable =
                context?.let { ContextCompat.getDrawable(it, R.drawable.ic_movie_poster_placeholder) }
            val posterUrl = movie?.posters?.firstOrNull()?.path
            val poster = await { getBitmap(posterUrl) }
            if (poster != null) {
                // If the fragment lost its context, the block returns here and the enter
                // transition is never started.
                detailsOverviewRow.setImageBitmap(context ?: return@async, poster)
            } else {
                detailsOverviewRow.imageDrawable =
                    context?.let { ContextCompat.getDrawable(it, R.drawable.ic_movie_poster_placeholder) }
            }
            // The postponed enter transition starts 200 ms after the image has been set, whether
            // or not the poster loaded.
            handler.postDelayed({
                activity?.let {
                    ActivityCompat.startPostponedEnterTransition(it)
                }
            }, 200L)
        }

        async {
            // The overview row goes in before any list row is added, which keeps it at position 0.
            adapter.setElements(detailsOverviewRow)

            val screenShots = movie?.screenshots?.toArrayObjectAdapter(ItemPresenterSelector)
            val trailers = movie?.trailers?.toArrayObjectAdapter(ItemPresenterSelector)
            // The related-titles request uses an empty id when the movie has none. A failure here
            // skips all list rows and reaches the toast in onError.
            val relatedVideos = await { MovieRepository.getRelatedMovies(movie?.id ?: "") }.toArrayObjectAdapter(ItemPresenterSelector)

            // Elvis binds tighter than the comparison here, so a null adapter counts as size 0 and
            // no row is made.
            val screenShotsRow = if (screenShots?.size() ?: 0 > 0) {
                ListRow(
                    HeaderItem(context?.getString(R.string.screenshots)),
                    screenShots
                )
            } else null

            // A single trailer is reachable through the trailer action, so the row needs more than one
            val trailersRow = if (trailers?.size() ?: 0 > 1) {
                ListRow(
                    HeaderItem(context?.getString(R.string.trailers)),
                    trailers
                )
            } else null

            // For example, 3 screenshots, 1 trailer and no related titles leave the overview row
            // plus a screenshots row.
            val relatedRow = if (relatedVideos.size() > 0) {
                ListRow(
                    HeaderItem(context?.getString(R.string.related)),
                    relatedVideos
                )
            } else null

            // List rows are appended in the order screenshots, trailers, related, each only if it
            // was built.
            screenShotsRow?.let { adapter.add(it) }
            trailersRow?.let { adapter.add(it) }
            relatedRow?.let { adapter.add(it) }
        }.onError { t -> context?.let { it.toast(t.findMessage()) } }
    }

    /**
     * Dispatches on the action id. A null action, context or movie does nothing.
     */
    override fun onActionClicked(action: Action?) {
        val context = context ?: return
        when (action?.id) {
            ACTION_PLAY -> {
                MoviePlayerActivity.start(context, movie ?: return, true)
            }
            ACTION_TRAILER -> {
                TrailerPlayerActivity.start(
                    context,
                    movie ?: return,
                    movie?.trailers?.firstOrNull() ?: return
                )
            }
            ACTION_FAVORITES -> {
                // The toggle's result is passed to logFavorite. The icon is not changed here; the
                // favorites subscription from onCreate redraws it when the list emits.
                ReportingService.getInstance(context).logFavorite(
                    movie ?: return,
                    getUserContent()?.toggleFavoriteMovie(movie?.id ?: return) ?: return
                )
            }
            ACTION_SYNOPSIS -> {
                AlertDialog.Builder(context)
                    .setTitle(R.string.plot_synopsis)
                    .setMessage(movie?.synopsis ?: "")
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    /**
     * Inflates a custom logo layout for the overview row in place of the default one.
     */
    private class LogoPresenter : DetailsOverviewLogoPresenter() {
        override fun onCreateView(parent: ViewGroup?): View {
            val view = LayoutInflater.from(parent?.context)
                .inflate(
                    R.layout.lb_fullwidth_details_overview_logo_custom,
                    parent,
                    false
                )
            // Gives the logo view the transition name movie_poster so it can take part in a
            // shared-element transition under that name.
            ViewCompat.setTransitionName(view, "movie_poster")
            view.apply {
                // Raises the logo's elevation by the lb_details_overview_z dimension, converted
                // from pixels to a float.
                ViewCompat.setTranslationZ(this, context.resources.getDimensionPixelSize(R.dimen.lb_details_overview_z).toFloat())
            }
            return view
        }
    }
}
