/*
 * Selects the row at position 1 with animation and, through SelectItemViewHolderTask, the first
 * item inside that row.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import androidx.leanback.widget.ListRowPresenter

class MainMenuFragmentOnlineSelectMenuRow(private val online: MainMenuFragmentOnline) : Runnable {
    override fun run() {
        online.rowsSupportFragment.setSelectedPosition(1, true, ListRowPresenter.SelectItemViewHolderTask(0))
    }
}
