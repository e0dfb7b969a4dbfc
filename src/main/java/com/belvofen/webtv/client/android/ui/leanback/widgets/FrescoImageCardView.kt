/*
 * Shows a leanback image card with a progress bar under its info area, whose main image loads from
 * a URL in the background. The constructor inflates the bar and applies optional attributes. The
 * three properties read and write the bar directly. setImageUrl shows a placeholder and restarts
 * the load, and detaching from the window cancels any load still running.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.leanback.widget.ImageCardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.util.getBitmap
import com.belvofen.webtv.client.android.util.async

class FrescoImageCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.imageCardViewStyle
) : ImageCardView(context, attrs, defStyleAttr) {

    private val progressBar: ProgressBar

    init {
        val infoField = findViewById<ViewGroup>(R.id.info_field)
        // Turned off so the progress bar added to this field can draw into the field's padding.
        infoField?.clipToPadding = false

        // The progress layout is attached to the info field when it exists
        progressBar = LayoutInflater.from(context)
            .inflate(R.layout.fresco_image_card_progress, infoField, infoField != null)
            .findViewById<ProgressBar>(R.id.progress)

        attrs?.let { context.obtainStyledAttributes(it, R.styleable.FrescoImageCardView) }?.run {
            isProgressVisible = getBoolean(R.styleable.FrescoImageCardView_progressVisible, false)
            // Max is set before progress because ProgressBar clamps progress to its current max:
            // with max 200 and progress 150 the reverse order would store 100.
            max = getInteger(R.styleable.FrescoImageCardView_android_max, 0)
            progress = getInteger(R.styleable.FrescoImageCardView_android_progress, 0)
            recycle()
        }
    }

    var isProgressVisible: Boolean
        get() = progressBar.visibility == View.VISIBLE
        set(value) {
            // INVISIBLE rather than GONE keeps the bar's space, so the card's layout does not
            // shift when the bar is toggled.
            progressBar.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    var progress: Int
        get() = progressBar.progress
        set(value) {
            progressBar.progress = value
        }

    var max: Int
        get() = progressBar.max
        set(value) {
            progressBar.max = value
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a pending image load from updating the card after it has left the window.
        async.cancelAll()
    }

    fun setImageUrl(url: String?, @DrawableRes placeholderResId: Int = R.drawable.ic_placeholder) {
        // The placeholder is shown at once and the previous request is cancelled, so a slower
        // earlier load can't replace this URL's image; a load posted earlier is cancelled too.
        mainImageView.setImageResource(placeholderResId)
        async.cancelAll()
        // Deferred with post so the width and height passed to getBitmap are read when the queued
        // block runs, not now, before the view may be laid out.
        post {
            async.cancelAll()
            async(this) {
                val bitmap = await { getBitmap(url, width, height) }
                if (bitmap != null) {
                    mainImageView.setImageBitmap(bitmap)
                } else {
                    mainImageView.setImageResource(placeholderResId)
                }
            }
        }
    }
}
