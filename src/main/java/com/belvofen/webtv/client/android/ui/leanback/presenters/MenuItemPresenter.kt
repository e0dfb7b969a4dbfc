/*
 * Shows an Android MenuItem as an icon with a title. Each holder inflates the menu item layout
 * once, and binding copies the item's icon drawable and title into it. The class is open, so a
 * subclass can rebind the same layout with other content.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belvofen.webtv.client.android.R

open class MenuItemPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_menu_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // An item that is not a MenuItem binds as null, which leaves the icon and text empty
        // instead of throwing.
        val menuItemData = item as? MenuItem
        val view = viewHolder.view
        val iconView: ImageView = view.findViewById(R.id.icon)
        iconView.setImageDrawable(menuItemData?.icon)
        val textView: TextView = view.findViewById(R.id.text)
        textView.text = menuItemData?.title
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
