/*
 * Builds the details panel for a Promo. Binding fills in the title and subtitle and an
 * HTML-rendered description, then decides after layout whether to show a more button that opens
 * the full description in a dialog. The visibility check needs the description's Layout, which
 * exists only once the view has been laid out, so it runs in a posted callback.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.app.AlertDialog
import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.leanback.util.HtmlCompat
import com.belvofen.webtv.client.api.entities.promo.Promo

class PromoDetailsPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_promo_details, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val promo = item as? Promo
        val view = viewHolder.view
        view.findViewById<TextView>(R.id.title).text = promo?.title
        view.findViewById<TextView>(R.id.subTitle).text = promo?.subtitle
        // A missing promo or description becomes an empty string, so fromHtml never gets null and
        // the field shows blank.
        val description = promo?.description ?: ""
        view.findViewById<TextView>(R.id.description).text = HtmlCompat.fromHtml(description)
        // Show the "more" button only when the description is cut off
        view.findViewById<TextView>(R.id.description).post {
            val layout = viewHolder.view.findViewById<TextView>(R.id.description).layout
            if (layout != null) {
                val lines = layout.lineCount
                // Only the last line's ellipsis count is checked. For example, with a lineCount of
                // 3 and 12 characters ellipsized on line index 2, the button shows. With zero
                // lines or no ellipsis it is hidden, and a null layout leaves it unchanged.
                viewHolder.view.findViewById<Button>(R.id.more).visibility = if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
        view.findViewById<Button>(R.id.more).setOnClickListener {
            AlertDialog.Builder(viewHolder.view.context)
                .setTitle(promo?.title)
                .setMessage(HtmlCompat.fromHtml(promo?.description ?: ""))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
