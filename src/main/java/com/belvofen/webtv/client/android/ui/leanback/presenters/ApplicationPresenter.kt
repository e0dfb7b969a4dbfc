/*
 * Renders an Application as a tile with its first icon's image and its title, inflating
 * view_application_item for each holder.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.common.Application
import com.facebook.drawee.view.SimpleDraweeView

class ApplicationPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_application_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // A null or non-Application item yields null, so both the image URI and the title are set
        // to null; an application without icons also gives a null URI.
        val application = item as? Application
        viewHolder.view.findViewById<SimpleDraweeView>(R.id.icon)
                .setImageURI(application?.icons?.firstOrNull()?.path)
        viewHolder.view.findViewById<TextView>(R.id.name)
                .text = application?.title
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
