/*
 * Shows a promo's details on a leanback details page. The promo arrives as a serializable fragment
 * argument, is wrapped in one overview row, and is drawn by a full-width presenter with a custom
 * logo view. onCreate adds the row at once, then uses async and await to load the promo's first
 * image, sets a bitmap or a placeholder, hides the progress bar and starts the postponed enter
 * transition.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.leanback.presenters.PromoDetailsPresenter
import com.belvofen.webtv.client.android.ui.util.getBitmap
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.api.entities.promo.Promo

class PromoDetailsFragment : DetailsSupportFragment() {

    /**
     * Kept as a field because onCreate later sets its entrance-transition flag and background
     * color on the same instance that the selector uses.
     */
    private val fullWidthPresenter = FullWidthDetailsOverviewRowPresenter(PromoDetailsPresenter(), LogoPresenter())
    private val classPresenterSelector: ClassPresenterSelector
    private val adapter: ArrayObjectAdapter

    /**
     * Read from the arguments on every access; the cast throws if the fragment was built without a
     * "promo" entry, which create always supplies.
     */
    private val promo: Promo
        get() = arguments?.getSerializable("promo") as Promo

    /**
     * Maps overview rows to the full-width presenter and list rows to a list presenter, so each
     * row added to the adapter finds its presenter.
     */
    init {
        classPresenterSelector = ClassPresenterSelector()
        classPresenterSelector.apply {
            addClassPresenter(DetailsOverviewRow::class.java, fullWidthPresenter)
            addClassPresenter(ListRow::class.java, ListRowPresenter())
        }
        adapter = ArrayObjectAdapter(classPresenterSelector)
    }

    companion object {
        fun create(context: Context, promo: Promo): PromoDetailsFragment =
            Fragment.instantiate(context, PromoDetailsFragment::class.java.name, Bundle().apply {
                putSerializable("promo", promo)
            }) as PromoDetailsFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fullWidthPresenter.isParticipatingEntranceTransition = true

        // Nothing is set up if the fragment has no context yet.
        context?.let { context ->
            fullWidthPresenter.backgroundColor = ContextCompat.getColor(context, R.color.movie_details_background)

            val row = DetailsOverviewRow(promo)

            progressBarManager.enableProgressBar()
            progressBarManager.show()
            async {
                // Only the first image is tried; an empty image list passes a null path to
                // getBitmap.
                val bitmap = await { getBitmap(promo.images.firstOrNull()?.path) }
                if (bitmap != null) {
                    row.setImageBitmap(this@PromoDetailsFragment.context, bitmap)
                } else {
                    // If the fragment has lost its context by now, the placeholder, the progress
                    // hide and the transition start are all skipped.
                    val ctx = this@PromoDetailsFragment.context ?: return@async
                    row.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_placeholder))
                }
                progressBarManager.hide()
                // The postponed enter transition starts 100 ms after the image is set, through the
                // main-looper handler.
                handler.postDelayed({
                    activity?.let { ActivityCompat.startPostponedEnterTransition(it) }
                }, 100)
            }

            // The row is shown at once, before its image arrives; the image is set later on this
            // same row.
            adapter.add(row)
            setAdapter(adapter)
        }
    }

    internal
    val handler: Handler = Handler(Looper.getMainLooper())

    private class LogoPresenter : DetailsOverviewLogoPresenter() {

        override fun onCreateView(parent: ViewGroup?): View {
            val v = LayoutInflater.from(parent?.context).inflate(R.layout.lb_fullwidth_details_overview_logo_custom_promo, parent, false)
            // Gives the logo view a transition name so the enter transition can match it as a
            // shared element.
            ViewCompat.setTransitionName(v, "promo_poster")
            ViewCompat.setTranslationZ(v, v.context.resources.getDimensionPixelSize(R.dimen.lb_details_overview_z).toFloat())
            return v
        }
    }
}
