/*
 * Color helpers working on packed ARGB ints: inverting the RGB channels and choosing a readable
 * foreground.
 */
package com.belvofen.webtv.client.android.ui.util

import android.annotation.SuppressLint
import android.graphics.Color

object ColorUtil {
    fun invert(color: Int): Int {
        // inv flips the alpha bits too, so alpha is taken from the original: 0x80102030 becomes
        // 0x80EFDFCF.
        val invertedColor = color.inv()
        return Color.argb(
                Color.alpha(color),
                Color.red(invertedColor),
                Color.green(invertedColor),
                Color.blue(invertedColor)
        )
    }

    @SuppressLint("Range")
    fun getContrastColor(
            color: Int,
            darkColor: Int = Color.BLACK,
            lightColor: Int = Color.WHITE): Int {
        // Weighted brightness from 0 to 255: blue (0,0,255) gives 29, so lightColor; yellow
        // (255,255,0) gives 225, so darkColor.
        return ((Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000)
                .let { if (it < 128) lightColor else darkColor }
    }
}
