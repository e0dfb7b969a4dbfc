/*
 * Runnable that refocuses the saved item, addressed by outer's lastSelectedRow and
 * lastSelectedColumn, and falls back to focusing the whole row when that item cannot be found.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import androidx.leanback.widget.ListRowPresenter
import android.view.ViewGroup

internal class MainMenuFragmentOnlineFocusSavedItem(private val outer: MainMenuFragmentOnline) : Runnable {
    override fun run() {
        val rowViewHolder = outer.rowsSupportFragment?.findRowViewHolderByPosition(outer.lastSelectedRow)
        // The saved column indexes the grid's attached children, and a row that is not a ListRow
        // gives null here.
        val item = (rowViewHolder as? ListRowPresenter.ViewHolder)?.gridView?.getChildAt(outer.lastSelectedColumn) as? ViewGroup

        // Focus the last selected item if present, otherwise the row itself
        val child = item?.getChildAt(0)
        if (child != null) {
            child.requestFocus()
        } else {
            rowViewHolder?.view?.requestFocus()
        }
    }
}
