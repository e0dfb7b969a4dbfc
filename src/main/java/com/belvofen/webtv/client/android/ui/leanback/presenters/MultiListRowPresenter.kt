/*
 * Lets a Leanback list row span several grid rows. The constructors pass straight through to
 * ListRowPresenter, and binding a MultiListRow sets the grid's row count before the standard bind
 * runs.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.MultiListRow

class MultiListRowPresenter : ListRowPresenter {
    constructor() : super()
    constructor(focusZoomFactor: Int) : super(focusZoomFactor)
    constructor(focusZoomFactor: Int, useFocusDimmer: Boolean) : super(focusZoomFactor, useFocusDimmer)

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        // Rows of any other type leave the grid's row count as it already is.
        if (item is MultiListRow) {
            (holder as ListRowPresenter.ViewHolder).gridView.setNumRows(item.rowsCount)
        }
        super.onBindRowViewHolder(holder, item)
    }
}
