/*
 * A ListRow whose constructors take only an ArrayObjectAdapter, so arrayAdapter can cast the row's
 * adapter back to reach its mutating methods.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow

class ArrayListRow: ListRow {
    constructor(header: HeaderItem, adapter: ArrayObjectAdapter) : super(header, adapter)
    constructor(id: Long, header: HeaderItem, adapter: ArrayObjectAdapter) : super(id, header, adapter)
    constructor(adapter: ArrayObjectAdapter) : super(adapter)

    val arrayAdapter: ArrayObjectAdapter get() = adapter as ArrayObjectAdapter
}
