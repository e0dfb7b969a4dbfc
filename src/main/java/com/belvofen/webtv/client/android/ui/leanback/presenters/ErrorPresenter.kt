/*
 * Shows an error message as a single text row, with Item carrying the text to display.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.util.findMessage

class ErrorPresenter : Presenter() {
    /**
     * As a data class, two items with equal text compare equal.
     */
    data class Item(val text: CharSequence) {
        /**
         * Builds the item from a throwable, taking its text from findMessage.
         */
        constructor(error: Throwable) : this(error.findMessage())
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.view_error_item, parent, false)
            .run(::ViewHolder)

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // An item that is not an Item leaves the text null.
        viewHolder.view.findViewById<TextView>(R.id.error)
            .text = (item as? Item)?.text
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
