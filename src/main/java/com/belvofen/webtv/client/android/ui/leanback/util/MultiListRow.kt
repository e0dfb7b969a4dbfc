/*
 * Gives a Leanback ListRow a rowsCount that it stores for whoever lays the row out; this class
 * itself never reads the value. Constructors without a count pass 1 to the matching counted form,
 * which calls the same ListRow constructor.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

/**
 * Row element for Leanback library. Use if you need multi-line row.
 */
class MultiListRow : ListRow {
    /**
     * Fixed at construction and stored exactly as given.
     */
    val rowsCount: Int

    constructor(header: HeaderItem?, adapter: ObjectAdapter?) : this(1, header, adapter)
    constructor(id: Long, header: HeaderItem?, adapter: ObjectAdapter?) : this(1, id, header, adapter)
    constructor(adapter: ObjectAdapter?) : this(1, adapter)
    constructor(rowsCount: Int, header: HeaderItem?, adapter: ObjectAdapter?) : super(header, adapter) {
        this.rowsCount = rowsCount
    }

    constructor(rowsCount: Int, id: Long, header: HeaderItem?, adapter: ObjectAdapter?) : super(id, header, adapter) {
        this.rowsCount = rowsCount
    }

    constructor(rowsCount: Int, adapter: ObjectAdapter?) : super(adapter) {
        this.rowsCount = rowsCount
    }
}
