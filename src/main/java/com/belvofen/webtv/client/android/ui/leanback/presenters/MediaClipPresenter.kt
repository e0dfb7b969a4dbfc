/*
 * Renders a MediaClip in a Leanback row. Each view holder inflates the clip item layout once, and
 * onBindViewHolder fills its title and description text views from the bound item.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.MediaClip

class MediaClipPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_media_clip_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val element = item as? MediaClip
        // A null item or one that is not a MediaClip does not fail: the safe cast gives null, so
        // both text views get null text and show as empty.
        viewHolder?.view?.findViewById<TextView>(R.id.title)?.text = element?.title
        viewHolder?.view?.findViewById<TextView>(R.id.description)?.text = element?.description
        // Marks the title as selected, which a TextView needs before it can scroll marquee text,
        // if the layout uses that kind of ellipsizing.
        viewHolder?.view?.findViewById<TextView>(R.id.title)?.isSelected = true
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }
}
