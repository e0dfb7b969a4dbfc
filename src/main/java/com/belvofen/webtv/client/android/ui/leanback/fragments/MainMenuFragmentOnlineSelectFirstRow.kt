/*
 * Walks the rows from the top and smoothly selects the first item of the first list row whose view
 * holder exists.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import androidx.leanback.widget.ListRowPresenter
import android.util.Log

class MainMenuFragmentOnlineSelectFirstRow(private val online: MainMenuFragmentOnline) : Runnable {
    override fun run() {
        for (i in 0 until online.adapter.size()) {
            // Stops at the first position without a view holder, so rows below it are never
            // checked.
            val holder = online.rowsSupportFragment.findRowViewHolderByPosition(i) ?: break
            Log.d("MainMenu", "Found holder $holder at position $i")
            if (holder is ListRowPresenter.ViewHolder) {
                holder.gridView.setSelectedPositionSmooth(0)
                Log.d("MainMenu", "Selected first element")
                break
            }
        }
    }
}
