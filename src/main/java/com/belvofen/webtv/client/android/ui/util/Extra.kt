/*
 * Activity property delegate that reads a Serializable extra from the launching intent, keyed by
 * key or else the property's name; a missing extra gives null.
 */
package com.belvofen.webtv.client.android.ui.util

import android.app.Activity

import java.io.Serializable

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class Extra<out T : Serializable?>(val key: String? = null) : ReadOnlyProperty<Activity, T> {
    override fun getValue(thisRef: Activity, property: KProperty<*>) =
            thisRef.intent.getSerializableExtra(key ?: property.name) as T
}
