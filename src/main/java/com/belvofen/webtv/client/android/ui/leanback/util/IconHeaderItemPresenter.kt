/*
 * Renders row headers from an inflated layout that holds a description, a title and an optional
 * icon, and fades each header by how selected it is. onCreateViewHolder reads the unselected alpha
 * from resources into a field shared by all holders and starts every new view at that alpha.
 * onBindViewHolder fills the three parts from the row's header item. onSelectLevelChanged later
 * blends from that stored alpha up to fully opaque.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.RowHeaderView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belvofen.webtv.client.android.R

class IconHeaderItemPresenter : RowHeaderPresenter() {
    /**
     * Stays 0 until the first onCreateViewHolder call, and each later call overwrites it.
     */
    private var unselectedAlpha: Float = 0f

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        // With base and pbase both 1, getFraction returns the fraction exactly as stored.
        unselectedAlpha = parent.resources.getFraction(
                R.fraction.lb_browse_header_unselect_alpha,
                1,
                1
        )

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.icon_header_item, parent, false)

        view.alpha = unselectedAlpha
        return RowHeaderPresenter.ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // An item that is not a Row yields a null header, leaving the text empty and hiding both
        // the description and the icon.
        val headerItem: HeaderItem? = (item as? Row)?.headerItem

        val label = viewHolder.view.findViewById<TextView>(R.id.row_header_description)

        label.text = headerItem?.description
        // The description shows only when it has non-whitespace text.
        label.visibility =
                if (!headerItem?.description.isNullOrBlank())
                    View.VISIBLE
                else
                    View.GONE

        val rowHeader = viewHolder.view.findViewById<RowHeaderView>(R.id.row_header)
        rowHeader.text = headerItem?.name

        val icon = viewHolder.view.findViewById<ImageView>(R.id.row_icon)

        // An id of 0 or less counts as no icon; the drawable is cleared so a recycled view does
        // not keep the previous row's icon.
        if (headerItem is IconHeaderItem && headerItem.iconResId > 0)
            icon.setImageResource(headerItem.iconResId)
        else
            icon.setImageDrawable(null)

        icon.visibility =
                if (headerItem is IconHeaderItem && headerItem.iconResId > 0)
                    View.VISIBLE
                else
                    View.GONE
    }

    override fun onSelectLevelChanged(holder: RowHeaderPresenter.ViewHolder?) {
        holder?.let {
            with(it.view) {
                // Linear blend: with unselectedAlpha 0.5, a selectLevel of 0 gives 0.5, 0.5 gives
                // 0.75, and 1 gives 1.0.
                alpha = unselectedAlpha + it.selectLevel * (1f - unselectedAlpha)
            }
        }
    }
}
