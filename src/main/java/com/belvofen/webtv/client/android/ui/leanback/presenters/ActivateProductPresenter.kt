/*
 * Shows one fixed activate-product tile; the adapter holds the singleton Item as a marker, and
 * binding does nothing because the inflated layout carries all the content.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R

class ActivateProductPresenter : Presenter() {
    object Item

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_activate_product_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {}

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
