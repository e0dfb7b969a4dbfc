/*
 * Converts between pixels and density-independent pixels by scaling with the system display's
 * densityDpi over the 160 dpi baseline.
 */
package com.belvofen.webtv.client.android.ui.util

import android.content.res.Resources
import android.util.DisplayMetrics

object UnitConverter {
    fun toDp(px: Int): Float {
        val metrics = Resources.getSystem().displayMetrics
        val dpi = metrics.densityDpi
        return px / (dpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
    }

    fun toPx(dp: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        val dpi = metrics.densityDpi
        // At 480 dpi the factor is 3, so 10.5 dp gives 31.5, truncated to 31 px.
        return ((dpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()) * dp).toInt()
    }
}
