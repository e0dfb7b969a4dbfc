/*
 * Presents a leanback Action as a single button whose text merges its two labels. The inherited
 * bind runs first, and its button text is then overwritten here.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.annotation.SuppressLint
import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R

class TwoLineActionPresenter : ActionPresenter() {
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.lb_action_2_lines, parent, false)
        // The inflated two-line view is passed along with the parent's layout direction.
        return ActionViewHolder(v, parent.layoutDirection)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        super.onBindViewHolder(viewHolder, item)
        val action = item as Action
        val vh = viewHolder as ActionViewHolder

        val line1 = action.label1
        val line2 = action.label2
        // An empty first label shows only the second, and an empty second shows only the first.
        // Otherwise the two are joined by a newline, so Play and HD become two lines.
        if (TextUtils.isEmpty(line1)) {
            vh.button.text = line2
        } else if (TextUtils.isEmpty(line2)) {
            vh.button.text = line1
        } else {
            vh.button.text = "$line1\n$line2"
        }
    }
}
