/*
 * Gives a details overview row an imageUrl; every assignment to it resets the row's drawable to a
 * transparent color.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.leanback.widget.DetailsOverviewRow
import kotlin.properties.Delegates

class DetailsOverviewUrlRow(item: Any?) : DetailsOverviewRow(item) {
    var imageUrl: String? by Delegates.observable(null as String?) { _, _, _ ->
        imageDrawable = ColorDrawable(Color.TRANSPARENT)
    }
}
