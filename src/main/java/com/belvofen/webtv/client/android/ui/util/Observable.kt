/*
 * Holds one value and reports changes: assigning a different value runs notifyChanged, which
 * passes the current value to each registered listener and then to the constructor callback.
 */
package com.belvofen.webtv.client.android.ui.util

import kotlin.properties.Delegates

class Observable<T>(defaultValue: T, private val onChange: (T) -> Unit = {}) {
    interface OnChangeListener<T> {
        fun onChange(value: T)
    }

    private val onChangeListeners = HashSet<OnChangeListener<in T>>()

    var value: T by Delegates.observable(defaultValue) { _, old, new ->
        if (old != new)
            notifyChanged()
    }

    fun notifyChanged() {
        onChangeListeners.forEach {
            it.onChange(value)
        }
        onChange(value)
    }

    fun addOnChangeListener(listener: OnChangeListener<in T>) {
        onChangeListeners.add(listener)
    }

    fun removeOnChangeListener(listener: OnChangeListener<in T>) {
        onChangeListeners.remove(listener)
    }
}
