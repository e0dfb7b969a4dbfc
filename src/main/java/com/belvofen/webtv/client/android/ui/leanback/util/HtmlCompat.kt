/*
 * Turns an HTML string into styled text, using the legacy-mode overload on Android N and later and
 * the one-argument form before that.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import android.os.Build
import android.text.Html

object HtmlCompat {
    fun fromHtml(text: String): CharSequence {
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(text))
    }
}
