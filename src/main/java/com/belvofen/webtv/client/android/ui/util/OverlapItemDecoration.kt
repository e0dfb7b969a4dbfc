/*
 * Makes adjacent RecyclerView items overlap along the list's axis by giving every item negative
 * offsets on both its leading and trailing sides.
 */
package com.belvofen.webtv.client.android.ui.util

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import android.view.View

class OverlapItemDecoration(val overlapDp: Float, val isVertical: Boolean)
    : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Both neighbours give up the converted pixel amount, so adjacent items overlap by twice
        // that amount.
        with(UnitConverter.toPx(overlapDp)) {
            val left = if (isVertical) 0 else -this
            val right = if (isVertical) 0 else -this
            val top = if (isVertical) -this else 0
            val bottom = if (isVertical) -this else 0
            outRect.set(left, top, right, bottom)
        }
    }
}
