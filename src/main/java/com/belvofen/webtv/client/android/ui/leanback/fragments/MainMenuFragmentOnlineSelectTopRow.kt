/*
 * Runnable that selects row 0 with smooth scrolling and, through SelectItemViewHolderTask, item 0
 * within that row.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import androidx.leanback.widget.ListRowPresenter

internal class MainMenuFragmentOnlineSelectTopRow(private val outer: MainMenuFragmentOnline) : Runnable {
    override fun run() {
        outer.rowsSupportFragment.setSelectedPosition(0, true, ListRowPresenter.SelectItemViewHolderTask(0))
    }
}
