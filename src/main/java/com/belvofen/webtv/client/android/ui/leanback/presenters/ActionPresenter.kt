/*
 * Base presenter for Leanback Action buttons. Binding stores the Action on an ActionViewHolder,
 * picks horizontal padding by whether the action has an icon, and puts the icon on the start side
 * for the holder's layout direction. Unbinding clears the icon, padding and stored Action so a
 * recycled holder starts empty. View creation stays abstract, so subclasses must build the
 * ActionViewHolder.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter
import android.view.View
import android.widget.Button

import com.belvofen.webtv.client.android.R

abstract class ActionPresenter : Presenter() {
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        item as Action
        // Both casts throw if a subclass creates a holder of another type or the adapter passes a
        // non-Action item.
        viewHolder as ActionViewHolder
        viewHolder.mAction = item
        val icon = item.icon
        if (icon != null) {
            val left = viewHolder.view.resources.getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_start)
            val right = viewHolder.view.resources.getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end)
            viewHolder.view.setPaddingRelative(left, 0, right, 0)
        } else {
            val padding = viewHolder.view.resources.getDimensionPixelSize(R.dimen.lb_action_padding_horizontal)
            viewHolder.view.setPaddingRelative(padding, 0, padding, 0)
        }
        // The direction is fixed when the holder is built; in RTL the icon goes in the right
        // drawable slot so it still leads the text.
        if (viewHolder.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        } else {
            viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        viewHolder as ActionViewHolder
        viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        viewHolder.view.setPadding(0, 0, 0, 0)
        viewHolder.mAction = null
    }

    class ActionViewHolder constructor(view: View, val layoutDirection: Int) : Presenter.ViewHolder(view) {
        val button: Button = view.findViewById(R.id.lb_action_button)
        var mAction: Action? = null

        init {
            button.setBackgroundResource(R.drawable.button_background)
        }
    }
}
