/*
 * Shows a fixed loading view for the Item marker object; the view carries no data, so binding and
 * unbinding do nothing.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R

class LoadingItemPresenter : Presenter() {
    /**
     * A single shared instance, so every loading entry is the same object.
     */
    object Item

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.view_loading_item, parent, false)
            .run(::ViewHolder)

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
