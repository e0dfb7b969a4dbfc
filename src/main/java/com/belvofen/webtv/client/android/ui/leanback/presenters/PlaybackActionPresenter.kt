package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R

/**
 * Draws the player's footer actions as one-line buttons with their icon; the icon may be set or
 * changed later through setIcon and a change notification.
 */
class PlaybackActionPresenter : ActionPresenter() {
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.lb_action_1_line, parent, false)
        return ActionViewHolder(v, parent.layoutDirection)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        super.onBindViewHolder(viewHolder, item)
        (viewHolder as ActionViewHolder).button.text = (item as Action).label1
    }

    class Item : Action {
        constructor(id: Long, label: CharSequence) : super(id, label)
        constructor(id: Long, context: Context, @DrawableRes icon: Int, @StringRes label: Int) :
                super(id, context.getText(label), null, ContextCompat.getDrawable(context, icon))
    }
}
