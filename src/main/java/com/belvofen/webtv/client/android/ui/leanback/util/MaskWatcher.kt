package com.belvofen.webtv.client.android.ui.leanback.util

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher

/**
 * Lays the typed characters over the mask: each placeholder position takes the next typed
 * character and every other mask character is put in by the watcher once a character follows it.
 * For example, with mask "****-****" typing "ABCDE" gives "ABCD-E". Characters beyond the mask are
 * dropped.
 */
class MaskWatcher(private val mask: String, private val placeholder: Char) : TextWatcher {
    private val separators = mask.filter { it != placeholder }.toSet()
    private var isFormatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        // The replace below calls this watcher again.
        if (isFormatting) return
        val chars = editable.filter { it !in separators }
        val formatted = StringBuilder()
        var next = 0
        for (maskChar in mask) {
            if (next >= chars.length) break
            if (maskChar == placeholder) {
                formatted.append(chars[next++])
            } else {
                formatted.append(maskChar)
            }
        }
        if (formatted.toString() != editable.toString()) {
            isFormatting = true
            editable.replace(0, editable.length, formatted)
            Selection.setSelection(editable, editable.length)
            isFormatting = false
        }
    }
}
