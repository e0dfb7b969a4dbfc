/*
 * Renders a contact entry as a title TextView with a leading icon plus a message TextView;
 * ContactItem holds resource ids for the icon and title and a literal message string.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.belvofen.webtv.client.android.R

class ContactItemPresenter : Presenter() {
    data class ContactItem constructor(
            val icon: Int,
            val title: Int,
            val message: String
    )

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_contact_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val contactItem = item as? ContactItem
        // Icon id 0 leaves the title with no drawable, which is also what a missing or wrong-typed
        // item gets.
        viewHolder.view.findViewById<TextView>(R.id.title)
                .setCompoundDrawablesWithIntrinsicBounds(contactItem?.icon ?: 0, 0, 0, 0)
        // Without an item the title falls back to the platform's unknownName string, and the
        // message is set to null.
        viewHolder.view.findViewById<TextView>(R.id.title)
                .setText(contactItem?.title ?: android.R.string.unknownName)
        viewHolder.view.findViewById<TextView>(R.id.message)
                .text = contactItem?.message
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
