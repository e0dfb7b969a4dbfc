/*
 * Gives a Leanback header item an icon resource id, which either constructor sets once alongside
 * the usual id or name.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import androidx.leanback.widget.HeaderItem

class IconHeaderItem : HeaderItem {
    val iconResId: Int

    constructor(iconResId: Int, id: Long, name: String?) : super(id, name) {
        this.iconResId = iconResId
    }

    constructor(iconResId: Int, name: String?) : super(name) {
        this.iconResId = iconResId
    }
}
