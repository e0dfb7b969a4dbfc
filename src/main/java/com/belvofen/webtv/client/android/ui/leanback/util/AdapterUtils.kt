/*
 * Extension helpers for leanback ObjectAdapter and ArrayObjectAdapter that read, search, build and
 * replace adapter contents. Reads walk positions 0 until size() and call get for each one.
 * Builders wrap a collection in a new adapter with a presenter or a presenter selector.
 * Replacements go through setItems, and itemsAsync feeds its result into setElements.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import com.belvofen.webtv.client.android.ui.util.runOnUI
import com.belvofen.webtv.client.android.util.async

/**
 * The swap is posted through runOnUI, and setItems with a null diff callback replaces the whole
 * list instead of diffing it.
 */
fun ArrayObjectAdapter.setElements(elements: Collection<Any?>) = runOnUI {
    setItems(elements.toList(), null)
}

fun ArrayObjectAdapter.setElements(vararg elements: Any) = setElements(elements.toList())

fun ObjectAdapter.forEach(action: (Any?) -> Unit) = (0 until size()).forEach { action(get(it)) }
fun ObjectAdapter.forEachIndexed(action: (Int, Any?) -> Unit) = (0 until size()).forEach { action(it, get(it)) }

fun ObjectAdapter.toList(): List<Any?> = mutableListOf<Any?>().also { list -> (0 until size()).forEach { list.add(get(it)) } }

fun ObjectAdapter.indexOf(item: Any?): Int {
    for (i in 0 until size()) {
        if (item == get(i)) return i
    }
    return -1
}

/**
 * The adapter starts empty, so inserting at index 0 keeps the collection's order.
 */
fun Collection<Any>.asObjectArrayAdapter(presenter: Presenter) = ArrayObjectAdapter(presenter).apply {
    addAll(0, this@asObjectArrayAdapter)
}

fun Collection<Any>.asObjectArrayAdapter(presenterSelector: PresenterSelector) = ArrayObjectAdapter(presenterSelector).apply {
    addAll(0, this@asObjectArrayAdapter)
}

/**
 * Iterating a toList snapshot keeps removals from shifting positions still to be visited, and each
 * matching element gets its own remove call.
 */
fun ArrayObjectAdapter.removeIf(predicate: (Any?) -> Boolean) =
        toList().forEach { if (predicate(it)) remove(it) }

fun ObjectAdapter.find(predicate: (Any?) -> Boolean): Any? {
    for (i in 0 until size()) {
        val it = get(i)
        if (predicate(it)) return it
    }
    return null
}

/**
 * Only the first equal item is notified, and nothing happens when indexOf returns -1.
 */
fun ArrayObjectAdapter.notifyItemChanged(obj: Any?) = indexOf(obj).let { if (it >= 0) notifyArrayItemRangeChanged(it, 1) }
fun ArrayObjectAdapter.notifyItemChanged(predicate: (Any?) -> Boolean) = (0 until size())
        .filter { predicate(get(it)) }.forEach { notifyArrayItemRangeChanged(it, 1) }

inline fun <T : ArrayObjectAdapter> T.items(vararg items: Any): T = apply { setItems(items.toList(), null) }
inline fun <T : ArrayObjectAdapter> T.items(items: Collection<Any>): T = apply { setItems(items.toList(), null) }

/**
 * The adapter is returned at once and filled later, and the empty onError handler leaves the
 * earlier contents in place if the supplier throws.
 */
inline fun <T : ArrayObjectAdapter> T.itemsAsync(crossinline items: () -> Collection<Any>): T = apply {
    async {
        val items = await { items() }
        setElements(items)
    }.onError { }
}

fun Collection<*>.toArrayObjectAdapter(presenter: Presenter): ArrayObjectAdapter =
        ArrayObjectAdapter(presenter).apply { setItems(this@toArrayObjectAdapter.toList(), null) }

fun Collection<*>.toArrayObjectAdapter(presenterSelector: PresenterSelector): ArrayObjectAdapter =
        ArrayObjectAdapter(presenterSelector).apply { setItems(this@toArrayObjectAdapter.toList(), null) }

fun Collection<*>.toArrayObjectAdapter(): ArrayObjectAdapter =
        ArrayObjectAdapter().apply { setItems(this@toArrayObjectAdapter.toList(), null) }

/**
 * With size 3, index 5 appends at position 3, while index 1 inserts before the current second
 * item.
 */
fun ArrayObjectAdapter.tryAdd(index: Int, element: Any?) {
    if (index >= size()) add(element) else add(index, element)
}

inline fun ArrayObjectAdapter.indexOfFirst(predicate: (Any) -> Boolean): Int {
    for (index in 0 until size()) if (predicate(get(index))) return index
    return -1
}
