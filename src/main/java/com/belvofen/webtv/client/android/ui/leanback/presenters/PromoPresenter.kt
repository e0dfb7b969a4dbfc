/*
 * Shows a Promo as a poster image. Each inflated item view gets a shared-element transition name,
 * and binding loads the path of the promo's first image into a SimpleDraweeView.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.promo.Promo
import com.facebook.drawee.view.SimpleDraweeView

class PromoPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_promotion_item, parent, false)
        // Every item view gets this same name, and shared-element transitions match views by name.
        ViewCompat.setTransitionName(view, "promo_poster")
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val promo = item as? Promo
        val view = viewHolder.view
        // A missing image list, an empty list or a non-Promo item all give a null path, so no
        // image is loaded.
        view.findViewById<SimpleDraweeView>(R.id.logo).setImageURI(promo?.images?.firstOrNull()?.path)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
