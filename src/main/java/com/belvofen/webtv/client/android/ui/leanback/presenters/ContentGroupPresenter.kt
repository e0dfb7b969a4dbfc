/*
 * Renders a category, language, genre or country as a card with a logo image and a text label, all
 * from one layout. onCreateViewHolder sets a focus listener once per inflated view.
 * onBindViewHolder picks the placeholder, image and label from whichever of the four types the
 * item is. An item of none of these types still binds, with the generic placeholder, a null image
 * URI and a null label.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category
import com.belvofen.webtv.client.api.entities.contentgroup.genre.Genre
import com.belvofen.webtv.client.api.entities.dictionary.country.Country
import com.belvofen.webtv.client.api.entities.dictionary.language.Language
import com.facebook.drawee.view.SimpleDraweeView

class ContentGroupPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_category_language_item, parent, false)
                .apply {
                    // Copies focus onto the label's selected state, so any label styling tied to
                    // being selected follows the focused card.
                    setOnFocusChangeListener { v, hasFocus ->
                        v.findViewById<TextView>(R.id.label).isSelected = hasFocus
                    }
                }
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // Stays null until a type check matches; the first match wins, in the order category,
        // language, genre, country.
        var placeholderResId: Int? = null

        val category = item as? Category
        if (category != null) {
            placeholderResId = R.drawable.ic_category_card_placeholder
        }

        val language = item as? Language
        if (placeholderResId == null && language != null) {
            placeholderResId = R.drawable.ic_language_card_placeholder
        }

        val genre = item as? Genre
        if (placeholderResId == null && genre != null) {
            placeholderResId = R.drawable.ic_category_card_placeholder
        }

        val country = item as? Country
        if (placeholderResId == null && country != null) {
            placeholderResId = R.drawable.ic_language_card_placeholder
        }

        // Example: a Genre item fails the first two checks and gets the category placeholder; an
        // item of none of the four types gets the generic placeholder.
        placeholderResId = placeholderResId ?: R.drawable.ic_placeholder
        viewHolder.view.findViewById<SimpleDraweeView>(R.id.logo).hierarchy.setPlaceholderImage(placeholderResId)
        viewHolder.view.findViewById<SimpleDraweeView>(R.id.logo).hierarchy.setFailureImage(placeholderResId)

        // Only the first image of the matched item is used; a missing or empty list gives a null
        // URI.
        viewHolder.view.findViewById<SimpleDraweeView>(R.id.logo).setImageURI(
            category?.posters?.firstOrNull()?.path
                ?: language?.images?.firstOrNull()?.path
                ?: country?.images?.firstOrNull()?.path
                ?: genre?.posters?.firstOrNull()?.path
        )

        viewHolder.view.findViewById<TextView>(R.id.label).text = category?.title
            ?: language?.name
            ?: genre?.title
            ?: country?.commonName
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
