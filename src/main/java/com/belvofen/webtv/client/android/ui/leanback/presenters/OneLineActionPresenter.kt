/*
 * Displays a Leanback Action as a single-line button. It inflates the one-line action layout, lets
 * ActionPresenter do its shared binding first, and then sets the button text to the action's first
 * label.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.belvofen.webtv.client.android.R

class OneLineActionPresenter : ActionPresenter() {
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.lb_action_1_line, parent, false)
        return ActionViewHolder(v, parent.layoutDirection)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        super.onBindViewHolder(viewHolder, item)
        // Both casts are unchecked. A holder that this presenter did not create, or an item that
        // is not an Action, throws ClassCastException.
        val vh = viewHolder as ActionViewHolder
        val action = item as Action
        vh.button.text = action.label1
    }
}
