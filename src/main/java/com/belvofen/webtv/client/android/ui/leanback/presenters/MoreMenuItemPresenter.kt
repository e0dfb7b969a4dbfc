/*
 * Reuses the parent's menu item layout but ignores the bound item: binding always sets the fixed
 * more icon and label. Item is a data class, so two Items with the same id are equal.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.widget.ImageView
import android.widget.TextView
import com.belvofen.webtv.client.android.R

class MoreMenuItemPresenter : MenuItemPresenter() {
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val view = viewHolder.view
        val iconView: ImageView = view.findViewById(R.id.icon)
        iconView.setImageResource(R.drawable.ic_more)
        val textView: TextView = view.findViewById(R.id.text)
        textView.setText(R.string.more)
    }

    data class Item(val id: Int)
}
