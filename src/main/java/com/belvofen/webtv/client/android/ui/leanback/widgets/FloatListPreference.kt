/*
 * A ListPreference whose entry values are persisted as floats. Strings are parsed with toFloat on
 * write, and the stored float is turned back into a string on read, with 0f used when there is no
 * default.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import androidx.preference.ListPreference
import android.util.AttributeSet
import com.belvofen.webtv.client.android.R

class FloatListPreference @JvmOverloads constructor (
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ListPreference(context, attrs, defStyleAttr, R.style.LeanbackPreference) {
    /**
     * A null value persists nothing and returns false.
     */
    override fun persistString(value: String?) =
            if (value != null) super.persistFloat(value.toFloat()) else false

    override fun getPersistedString(defaultReturnValue: String?) =
            super.getPersistedFloat(defaultReturnValue?.toFloat() ?: 0f)
                    .toString()
}
