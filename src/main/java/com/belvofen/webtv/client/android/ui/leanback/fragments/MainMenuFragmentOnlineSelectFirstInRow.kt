/*
 * Runnable that selects position 0 in the row's grid, which is the row's first item.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import androidx.leanback.widget.ListRowPresenter

internal class MainMenuFragmentOnlineSelectFirstInRow(private val holder: ListRowPresenter.ViewHolder) : Runnable {
    override fun run() {
        holder.gridView.setSelectedPosition(0)
    }
}
