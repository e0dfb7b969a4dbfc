/*
 * Renders TV channel cards with a logo, title, number and time-shift label, and shows a bottom bar
 * only while a card has focus. onCreateViewHolder inflates the card, sets up focus handling and
 * names the icon for shared-element transitions. onBindViewHolder fills the card from a TvChannel.
 * onUnbindViewHolder clears the logo so a recycled card does not keep the old image.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.annotation.SuppressLint
import androidx.leanback.widget.Presenter
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.util.timeShift
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.facebook.drawee.view.SimpleDraweeView

class TvChannelPresenter : Presenter() {
    /**
     * Focus state last reported by any card's listener, shared by all cards of this presenter. It
     * is null until the first change, so the first focus event always sets the bar.
     */
    private var lastFocused: Boolean? = null

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_channel_item, parent, false)
            .apply {
                findViewById<SimpleDraweeView>(R.id.icon).setLegacyVisibilityHandlingEnabled(true)
                // Show the bottom bar only while the item is focused
                setOnFocusChangeListener(object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View, hasFocus: Boolean) {
                        if (hasFocus != lastFocused) {
                            lastFocused = hasFocus
                            findViewById<LinearLayout>(R.id.bottomBar).visibility =
                                if (hasFocus) View.VISIBLE else View.GONE
                        }
                    }
                })
                // Every card's icon gets the same transition name.
                ViewCompat.setTransitionName(
                    findViewById(R.id.icon),
                    "tv_channel_transition"
                )
            }

        return Presenter.ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val channel = item as? TvChannel
        viewHolder.view.findViewById<SimpleDraweeView>(R.id.icon)
            .setImageURI(channel?.logos?.firstOrNull()?.path)
        viewHolder.view.findViewById<TextView>(R.id.name).text = channel?.title
        viewHolder.view.findViewById<TextView>(R.id.number).text = channel?.number?.toString()
        // The label is visible only when offset is above 0, and a null channel or offset counts as
        // 0. For example, offset 3 shows it and offset 0 hides it.
        viewHolder.view.findViewById<TextView>(R.id.timeShift).visibility =
            if ((channel?.offset ?: 0) > 0) View.VISIBLE else View.GONE
        viewHolder.view.findViewById<TextView>(R.id.timeShift).text =
            channel?.timeShift
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        // The cast picks the String overload of setImageURI, so the null argument resolves to one
        // method.
        viewHolder.view.findViewById<SimpleDraweeView>(R.id.icon).setImageURI(null as String?)
    }
}
