/*
 * A Button that shows its label only while it has focus. When unfocused, the visible text is blank
 * and the label waits in buttonText. setText, onFocusChanged and onAttachedToWindow move the label
 * between buttonText and the TextView's own text. getText returns whichever one currently holds
 * it, so callers read the label regardless of focus.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView

class FocusedButton : Button {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    // Null has no initializer code, so the label that the parent constructor's setText stores stays
    private var buttonText: CharSequence? = null

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        if (isFocused) {
            super.setText(text, type)
        } else {
            super.setText("", type)
        }

        // A null text is kept as an empty label. While focused, this value is only a copy, because
        // losing focus resaves the visible text.
        buttonText = text ?: ""
    }

    override fun getText(): CharSequence = if (isFocused) {
        super.getText()
    } else {
        buttonText ?: ""
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        // Gaining focus moves the label into the view and clears buttonText. Losing focus saves
        // the visible text first and then blanks it.
        if (gainFocus) {
            super.setText(buttonText, TextView.BufferType.NORMAL)
            buttonText = ""
        } else {
            buttonText = super.getText()
            super.setText("", TextView.BufferType.NORMAL)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // While unfocused the label is already in buttonText and the visible text is blank
        if (isFocused) buttonText = super.getText()

        if (!isFocused) {
            super.setText("", TextView.BufferType.NORMAL)
        } else {
            super.setText(buttonText, TextView.BufferType.NORMAL)
        }
    }
}
