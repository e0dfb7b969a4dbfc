/*
 * Fills a Leanback details row for one video title: it writes title, duration, year, star rating,
 * MPAA badge, a credits block and the plot into the inflated movie-details layout, then builds
 * coloured chips for genres, categories, languages and countries in an async block. The "more"
 * button's visibility is decided in a posted check after the text is set, and clicking it opens
 * the read-more activity for the same title. Chips are cleared and rebuilt on every bind, and
 * onUnbindViewHolder calls async.cancelAll().
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.leanback.widget.Presenter
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatRatingBar
import android.text.Spannable
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsReadMoreActivity
import com.belvofen.webtv.client.android.ui.util.isTextFits
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.SpannableBuilder
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.MpaaRating
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

import java.util.concurrent.TimeUnit

import org.apmem.tools.layouts.FlowLayout

class VideoTitleDescriptionPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_movie_details, parent, false)
        val chipsFlow = view.findViewById<FlowLayout>(R.id.chips)
        // Chips are removed and re-added on every bind, so the flow layout's own saved view state
        // is switched off.
        chipsFlow.isSaveEnabled = false
        // The details frame is looked up from the parent's root view; when it is absent, fresh
        // LayoutParams are built, but the safe-call assignment below then does nothing.
        val details = parent.rootView.findViewById<View>(R.id.details_frame)
        val height = parent.context.resources.getDimensionPixelSize(R.dimen.details_height)
        val layoutParams = details?.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, height)
        layoutParams.height = height
        details?.layoutParams = layoutParams
        return Presenter.ViewHolder(view)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        async.cancelAll()
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val videoTitle = item as? VideoTitle
        val context = viewHolder.view.context

        viewHolder.view.findViewById<TextView>(R.id.movieTitle).text = videoTitle?.title
        // Runtime is read as seconds and truncated to whole minutes, e.g. 5430 s gives 90; a
        // missing runtime shows 0.
        viewHolder.view.findViewById<TextView>(R.id.duration).text = context.getString(
                R.string.placeholder_minutes,
                TimeUnit.SECONDS.toMinutes(videoTitle?.runtime?.toLong() ?: 0L))
        viewHolder.view.findViewById<TextView>(R.id.year).text = videoTitle?.year?.toString() ?: ""
        val ratingBar = viewHolder.view.findViewById<AppCompatRatingBar>(R.id.rating)
        // The rating is multiplied by five, so 0.8 becomes 4.0 stars; a missing rating gives 0.
        ratingBar.rating = (videoTitle?.rating?.toFloat()?.times(5) ?: 0.0f)

        val studiosName = context.getText(R.string.studio).toString()
        val directorsName = context.getText(R.string.director).toString()
        val producersName = context.getText(R.string.producer).toString()
        val actorsName = context.getText(R.string.actors).toString()

        val notAvailable = context.getString(R.string.unknown)

        // Each list is joined one entry per line, and a null, empty or blank result falls back to
        // the "unknown" text.
        val studios = (videoTitle?.studios?.joinToString("\n") ?: "").ifBlank { notAvailable }
        val directors = (videoTitle?.directors?.joinToString("\n") ?: "").ifBlank { notAvailable }
        val producers = (videoTitle?.producers?.joinToString("\n") ?: "").ifBlank { notAvailable }
        // Cast members with a null name become empty lines; trim makes a cast made only of such
        // entries blank, so it also falls back to "unknown".
        val actors = (videoTitle?.cast?.joinToString("\n") { it.name ?: "" } ?: "").trim().ifBlank { notAvailable }

        // Four sections are built, each a bold heading, a newline and its values, with a blank
        // line between sections; trim drops surrounding whitespace from the result.
        val movieInfo = SpannableBuilder()
                .append(studiosName, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append("\n")
                .append(studios).append("\n\n")
                .append(directorsName, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append("\n")
                .append(directors).append("\n\n")
                .append(producersName, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append("\n")
                .append(producers).append("\n\n")
                .append(actorsName, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append("\n")
                .append(actors)
                .build().trim()

        viewHolder.view.findViewById<TextView>(R.id.movieInfo).text = movieInfo

        val mpaaImageView = viewHolder.view.findViewById<ImageView>(R.id.mpaa)

        // A null item, a null rating or any other rating value gives a null drawable, which clears
        // the badge.
        val mpaaImage = when (videoTitle?.mpaaRating) {
            MpaaRating.G -> ContextCompat.getDrawable(context, R.drawable.g)
            MpaaRating.PG -> ContextCompat.getDrawable(context, R.drawable.pg)
            MpaaRating.PG_13 -> ContextCompat.getDrawable(context, R.drawable.pg_13)
            MpaaRating.R -> ContextCompat.getDrawable(context, R.drawable.r)
            MpaaRating.NC_17 -> ContextCompat.getDrawable(context, R.drawable.nc_17)
            else -> null
        }

        mpaaImageView.setImageDrawable(mpaaImage)
        // When the bound item is not a VideoTitle, the click does nothing.
        viewHolder.view.findViewById<Button>(R.id.more).setOnClickListener {
            if (videoTitle != null)
                MovieDetailsReadMoreActivity.start(context, videoTitle)
        }


        viewHolder.view.findViewById<TextView>(R.id.plot).text = videoTitle?.plot
        // Show the "more" button only when the plot or the info text is cut off
        viewHolder.view.findViewById<TextView>(R.id.plot).post {
            // Runs through post so the check happens after the texts set above are in place and
            // the views can be measured.
            val more = viewHolder.view.findViewById<Button>(R.id.more)
            val plotText = viewHolder.view.findViewById<TextView>(R.id.plot)
            val movieInfoText = viewHolder.view.findViewById<TextView>(R.id.movieInfo)
            more.visibility = if (plotText.isTextFits() && movieInfoText.isTextFits()) View.GONE else View.VISIBLE
        }

        // Each await keeps the repository entries whose id appears in the title's matching id
        // list; a null title or null list yields no chips of that kind.
        async {
            val genreViews = await {
                MovieRepository.genres
                        .filter {
                            videoTitle?.genres?.contains(it.id) ?: false
                        }
            }.map {
                newChip(context, it.title, R.color.chip_genre)
            }

            val categoryViews = await {
                MovieRepository.categories
                        .filter {
                            videoTitle?.categories?.contains(it.id) ?: false
                        }
            }.map {
                newChip(context, it.title, R.color.chip_category)
            }

            val languageViews = await {
                MovieRepository.languages
                        .filter {
                            videoTitle?.languages?.contains(it.id) ?: false
                        }
            }.map {
                newChip(context, it.name, R.color.chip_language)
            }

            val countryViews = await {
                MovieRepository.countries
                        .filter {
                            videoTitle?.countries?.contains(it.id) ?: false
                        }
            }.map {
                newChip(context, it.commonName, R.color.chip_country)
            }

            // Chips from an earlier bind are removed first so a rebind does not duplicate them;
            // the order added is genres, categories, languages, then countries.
            viewHolder.view.findViewById<FlowLayout>(R.id.chips).removeAllViews()
            val chipHeight = context.resources.getDimensionPixelSize(R.dimen.chip_height)
            (genreViews + categoryViews + languageViews + countryViews).forEach {
                // Every chip gets the fixed chip height and a right margin of twice the close-icon
                // padding as the gap to the next chip.
                viewHolder.view.findViewById<FlowLayout>(R.id.chips).addView(it, FlowLayout
                        .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, chipHeight).apply {
                    setMargins(0, 0, context.resources.getDimensionPixelSize(R.dimen
                                                                                     .chip_close_icon_padding) * 2, 0)
                })
            }
        }.onError {
            // Any failure in the block above is shown to the user as a toast.
            context.toast(it.findMessage())
        }
    }

    /**
     * Creates a centred text chip with horizontal padding and the chip text colour; only the
     * stroke colour differs between chip kinds.
     */
    private fun newChip(context: Context, title: String, @ColorRes strokeColorRes: Int) =
            object : TextView(context) {

                override fun onAttachedToWindow() {
                    super.onAttachedToWindow()
                    // The background is built when the chip is attached; a corner radius equal to
                    // the chip height rounds the ends fully into a pill shape.
                    background = GradientDrawable().apply {
                        cornerRadius = resources.getDimensionPixelSize(R.dimen.chip_height).toFloat()
                        setStroke(resources.getDimensionPixelSize(R.dimen.chip_stroke_width),
                                ContextCompat.getColor(context, strokeColorRes))
                        setColor(ContextCompat.getColor(context, R.color.colorChipBackground))
                    }
                }
            }.apply {
                val horizontalPadding =
                        context.resources.getDimensionPixelSize(R.dimen.chip_horizontal_padding)
                text = title
                setPadding(horizontalPadding, 0, horizontalPadding, 0)
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.colorChipText))
            }
}
