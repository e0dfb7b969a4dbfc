/*
 * Shows a Picture item as an image. Each holder gets an inflated picture layout, and binding
 * passes the picture's path to a Fresco SimpleDraweeView, which loads and displays the image from
 * that URI string.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.common.Picture
import com.facebook.drawee.view.SimpleDraweeView

class PicturePresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_picture_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val element = item as? Picture
        // A non-Picture item or a null path passes a null URI. Unbinding does nothing, so a
        // recycled holder keeps its old image until it is bound again.
        viewHolder?.view?.findViewById<SimpleDraweeView>(R.id.picture)?.setImageURI(element?.path)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }
}
