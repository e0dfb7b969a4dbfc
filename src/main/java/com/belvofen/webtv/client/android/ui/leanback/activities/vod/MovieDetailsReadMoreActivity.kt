/*
 * Shows an expanded details screen for one video title passed in the launching intent. onCreate
 * fills in the poster, title, runtime, year, star rating, a bold-labelled credits block, the plot
 * and an MPAA badge straight away. An async block then builds genre, category, language and
 * country chips and slides the content panel to translationY 0 once they are added. Back slides
 * the panel down and finishes only when that animation ends, while play keys open the player for
 * the same title.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.vod

import android.animation.Animator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseActivity
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.android.util.SpannableBuilder
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.MpaaRating
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.facebook.drawee.view.SimpleDraweeView
import org.apmem.tools.layouts.FlowLayout
import java.util.concurrent.TimeUnit

class MovieDetailsReadMoreActivity : BaseActivity() {

    /**
     * Read from the intent on every access instead of being cached; the non-null cast fails if the
     * ARG_MOVIE extra is absent.
     */
    val movie: VideoTitle
        get() = intent.getSerializableExtra(ARG_MOVIE) as VideoTitle

    /**
     * Lazy lookups cache their first result, so each of these views must first be touched after
     * setContentView in onCreate.
     */
    private val logo by lazy { findViewById<SimpleDraweeView>(R.id.logo) }
    private val movieTitle by lazy { findViewById<TextView>(R.id.movieTitle) }
    private val duration by lazy { findViewById<TextView>(R.id.duration) }
    private val year by lazy { findViewById<TextView>(R.id.year) }
    private val rating by lazy { findViewById<RatingBar>(R.id.rating) }
    private val movieInfo by lazy { findViewById<TextView>(R.id.movieInfo) }
    private val plot by lazy { findViewById<TextView>(R.id.plot) }
    private val mpaa by lazy { findViewById<ImageView>(R.id.mpaa) }
    private val chips by lazy { findViewById<FlowLayout>(R.id.chips) }
    private val detailsContent by lazy { findViewById<View>(R.id.detailsContent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animations turns off the window transition, so the panel slide is the
        // only visible motion.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_movie_details_more)
        // A title without posters passes a null URI, leaving the logo empty.
        logo.setImageURI(movie.posters.firstOrNull()?.path)
        movieTitle.text = movie.title
        // The runtime is treated as seconds and truncated to whole minutes, so 5459 shows as 90.
        duration.text = getString(R.string.placeholder_minutes, TimeUnit.SECONDS.toMinutes(movie.runtime.toLong()))
        year.text = movie.year.toString()
        // The rating is scaled by 5 for the star bar, so a stored 0.8 shows as 4.0 stars.
        rating.rating = movie.rating.toFloat() * 5
        val studioHint = getText(R.string.studio).toString()
        val directorHint = getText(R.string.director).toString()
        val producerHint = getText(R.string.producer).toString()
        val castAndCrewHint = getText(R.string.actors).toString()
        // Each list is joined one entry per line; an empty list, or one that joins to only
        // whitespace, shows the unknown string instead.
        val studio = movie.studios.joinToString("\n").run { takeIf { it.isNotBlank() } ?: getString(R.string.unknown) }
        val director = movie.directors.joinToString("\n").run { takeIf { it.isNotBlank() } ?: getString(R.string.unknown) }
        val producer = movie.producers.joinToString("\n").run { takeIf { it.isNotBlank() } ?: getString(R.string.unknown) }
        // A null cast name becomes an empty line, and trim removes blank lines at the ends before
        // the blank check.
        val castAndCrew = movie.cast.joinToString("\n") { it.name ?: "" }.trim().run { takeIf { it.isNotBlank() } ?: getString(R.string.unknown) }
        // Lifting the line limit lets the whole credits block show.
        movieInfo.maxLines = Int.MAX_VALUE
        // Each section is a bold heading, a newline, its values and then a blank line before the
        // next heading; the final trim removes whitespace left at either end of the built text.
        movieInfo.text = SpannableBuilder()
                .append(studioHint, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("\n")
                .append(studio).append("\n\n")
                .append(directorHint, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("\n")
                .append(director).append("\n\n")
                .append(producerHint, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("\n")
                .append(producer).append("\n\n")
                .append(castAndCrewHint, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("\n")
                .append(castAndCrew)
                .build()
                .trim()
        plot.maxLines = Int.MAX_VALUE
        plot.text = movie.plot
        // A null rating, or any value without its own case, clears the badge.
        mpaa.setImageDrawable(when(movie.mpaaRating) {
            null -> null
            MpaaRating.G -> ContextCompat.getDrawable(this, R.drawable.g)
            MpaaRating.PG -> ContextCompat.getDrawable(this, R.drawable.pg)
            MpaaRating.R -> ContextCompat.getDrawable(this, R.drawable.r)
            MpaaRating.NC_17 -> ContextCompat.getDrawable(this, R.drawable.nc_17)
            MpaaRating.PG_13 -> ContextCompat.getDrawable(this, R.drawable.pg_13)
            else -> null
        })
        // Each await filters a repository list down to the ids this title references, and chips
        // keep the order genres, categories, languages, countries.
        async {
            val genres = await { MovieRepository.genres.filter { it.id in movie.genres } }.map { newChip(it.title, R.color.chip_genre) }
            val categories = await { MovieRepository.categories.filter { it.id in movie.categories } }.map { newChip(it.title, R.color.chip_category) }
            val languages = await { MovieRepository.languages.filter { it.id in movie.languages } }.map { newChip(it.name, R.color.chip_language) }
            val countries = await { MovieRepository.countries.filter { it.id in movie.countries } }.map { newChip(it.commonName, R.color.chip_country) }
            val tags = genres + categories + languages + countries
            // Existing children are cleared first so the chip row holds only this run's tags.
            chips.removeAllViews()
            val chipHeight = resources.getDimensionPixelSize(R.dimen.chip_height)
            tags.forEach {
                val params = FlowLayout.LayoutParams(WRAP_CONTENT, chipHeight)
                // Only a right margin is set, so chips are spaced horizontally and sit flush
                // vertically.
                params.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.chip_close_icon_padding), 0)
                chips.addView(it, params)
            }
            // The slide-in runs only on success; the onError path just toasts, leaving the panel
            // where it was.
            detailsContent.animate().translationY(0f).setDuration(200).start()
        }.onError {
            toast(it.findMessage())
        }
    }

    override fun onBackPressed() {
        // The panel slides down by the actions-height dimension before the activity closes.
        val offsetY = resources.getDimensionPixelSize(R.dimen.lb_details_overview_actions_height).toFloat()
        detailsContent
                .animate()
                .translationY(offsetY)
                .setDuration(200)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    // finish happens only when the slide completes; a cancelled animation leaves
                    // the activity open.
                    override fun onAnimationEnd(animation: Animator?) {
                        finish()
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}

                })
                .start()
    }

    /**
     * Play and play/pause both open the player for this title with the true flag and consume the
     * key; all other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                MoviePlayerActivity.start(this, movie, true)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds an unattached chip whose text, padding, centring and text colour are set now, while
     * its outlined background is created on attach. The corner radius equals the chip height used
     * in the layout params, which rounds both ends fully, and the stroke takes the caller's colour
     * to tell tag kinds apart.
     */
    fun newChip(title: String, colorRes: Int): TextView {
        return object : TextView(this) {
            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                background = GradientDrawable()
                        .also {
                            it.cornerRadius = resources.getDimensionPixelSize(R.dimen.chip_height).toFloat()
                            it.setStroke(resources.getDimensionPixelSize(R.dimen.chip_stroke_width), ContextCompat.getColor(this@MovieDetailsReadMoreActivity, colorRes))
                            it.setColor(ContextCompat.getColor(this@MovieDetailsReadMoreActivity, R.color.colorChipBackground))
                        }
            }
        }.apply {
            val horizontalPadding = resources.getDimensionPixelSize(R.dimen.chip_horizontal_padding)
            text = title
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(this@MovieDetailsReadMoreActivity, R.color.colorChipText))
        }
    }

    companion object {
        /**
         * The same key is written by start and read by the movie getter.
         */
        const val ARG_MOVIE = "movie"
        /**
         * Packs the title under ARG_MOVIE and launches this activity from the given context.
         */
        fun start(context: Context, movie: VideoTitle) {
            ActivityUtil.on(context, MovieDetailsReadMoreActivity::class).putArgs(ARG_MOVIE, movie).start()
        }

    }
}
