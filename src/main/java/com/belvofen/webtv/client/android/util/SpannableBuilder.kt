/*
 * Wraps a SpannableStringBuilder behind chainable appends, one of which also marks the appended
 * text with a span. Build returns the underlying builder itself.
 */
package com.belvofen.webtv.client.android.util

import android.text.SpannableStringBuilder

class SpannableBuilder {

    private val builder = SpannableStringBuilder()

    fun append(text: CharSequence, what: Any, flags: Int): SpannableBuilder {
        // The start is taken before appending, so the span covers exactly the new text: "ab"
        // appended after 3 chars spans 3 to 5.
        val start = builder.length
        builder.append(text)
        builder.setSpan(what, start, start + text.length, flags)
        return this
    }

    fun append(text: CharSequence): SpannableBuilder {
        builder.append(text)
        return this
    }

    fun build(): CharSequence {
        return builder
    }

}
