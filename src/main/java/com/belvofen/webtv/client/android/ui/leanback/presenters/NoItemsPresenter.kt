/*
 * Inflates a static placeholder layout for each holder and binds nothing, so every item looks the
 * same. The Item singleton is a marker value that can be put in an adapter to be drawn by this
 * presenter.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.belvofen.webtv.client.android.R

class NoItemsPresenter : Presenter() {
    object Item

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_no_items_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The bound item is ignored, and the inflated view is shown as it is.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {

    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
