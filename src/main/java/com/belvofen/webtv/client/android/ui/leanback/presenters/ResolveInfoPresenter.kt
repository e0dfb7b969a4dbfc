/*
 * Binds a ResolveInfo item, an app entry reported by the package manager, to a card that shows its
 * label and either its banner or its icon. onCreateViewHolder inflates one layout per card.
 * onBindViewHolder fills every view on each bind, so a reused view never keeps data from an
 * earlier item.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.annotation.SuppressLint
import android.content.pm.ResolveInfo
import android.os.Build
import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import com.belvofen.webtv.client.android.R

open class ResolveInfoPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_resolve_info_item, parent, false)
        return Presenter.ViewHolder(view)
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val context = viewHolder.view.context
        // Any item that is not a ResolveInfo leaves every value null, which clears the images and
        // text and selects child 0.
        val resolveInfo = item as? ResolveInfo
        val pm = context.packageManager
        val icon = resolveInfo?.loadIcon(pm)
        // Banners are loaded only on API level 20 and up; below that the banner stays null, so the
        // icon is shown.
        val banner =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) resolveInfo?.activityInfo?.loadBanner(
                pm
            ) else null
        viewHolder.view.findViewById<ImageView>(R.id.banner).setImageDrawable(banner)
        viewHolder.view.findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
        viewHolder.view.findViewById<TextView>(R.id.text).text = resolveInfo?.loadLabel(pm)
        // Show the banner when the app provides one, otherwise the icon
        viewHolder.view.findViewById<ViewSwitcher>(R.id.switcher).displayedChild =
            if (banner == null) 0 else 1
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }
}
