/*
 * A FrameLayout that also acts as a Checkable and passes its flags down to its direct children.
 * setChecked stores the flag, refreshes the drawable state so onCreateDrawableState can add
 * state_checked, then forwards the value only to children that are themselves Checkable.
 * setEnabled and setSelected forward to every child.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.FrameLayout

class CheckableFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle), Checkable {

    private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    private var checked = false

    override fun isChecked() = checked

    override fun toggle() {
        setChecked(!isChecked)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        (0 until childCount)
                .mapNotNull { getChildAt(it) }
                .forEach { it.isEnabled = enabled }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        (0 until childCount)
                .mapNotNull { getChildAt(it) }
                .forEach { it.isSelected = selected }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so mergeDrawableStates has room to append state_checked without
        // overflowing the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)

        if (isChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }

        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        // Makes onCreateDrawableState run again, so a checked-state selector on this layout
        // redraws immediately.
        refreshDrawableState()
        (0 until childCount)
                .mapNotNull { child -> (getChildAt(child) as? Checkable) }
                .forEach { it.setChecked(checked) }
    }
}
