/*
 * Fragment property delegate that reads a Serializable from the fragment's arguments Bundle, keyed
 * by key or, when key is null, by the property's own name.
 */
package com.belvofen.webtv.client.android.ui.util

import android.os.Bundle
import androidx.fragment.app.Fragment

import java.io.Serializable

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class Argument<out T : Serializable>(val key: String? = null) : ReadOnlyProperty<Fragment, T> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
            thisRef.arguments?.getSerializable(key ?: property.name) as T
}
