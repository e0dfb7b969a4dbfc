/*
 * Offers a list preference whose choices are an evenly stepped range of longs, shown through a
 * formatter but stored as a long instead of a string. The range comes from the from, to and by
 * attributes or from setRange. setFormatter rebuilds the labels from the saved bounds.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import androidx.preference.ListPreference
import android.util.AttributeSet
import com.belvofen.webtv.client.android.R

class LongRangePreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ListPreference(context, attrs, defStyle, R.style.LeanbackPreference) {

    private var formatter: (Long) -> String = { it.toString() }
    private var from: Long = 0L
    private var to: Long = 0L
    private var step: Long = 0L

    init {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.LongRangePreference).apply {
                // Read with getInteger, so bounds given in XML are limited to the Int range.
                from = getInteger(R.styleable.LongRangePreference_from, 0).toLong()
                to = getInteger(R.styleable.LongRangePreference_to, 0).toLong()
                step = getInteger(R.styleable.LongRangePreference_by, 0).toLong()

                setRange(from, to, step)
                recycle()
            }
        }
    }

    /**
     * A null or non-numeric value is not stored and the call returns false.
     */
    override fun persistString(value: String?) =
            value?.toLongOrNull()?.let { persistLong(it) } ?: false

    override fun getPersistedString(defaultReturnValue: String?) =
            getPersistedLong(defaultReturnValue?.toLongOrNull() ?: 0L).toString()

    fun setFormatter(formatter: (Long) -> String) {
        this.formatter = formatter
        setRange(from, to, step)
    }

    fun setRange(from: Long, to: Long, step: Long) {
        this.from = from
        this.to = to
        this.step = step

        // The end is included when the step lands on it: 0 to 10 by 5 gives values "0", "5", "10",
        // while 0 to 9 by 5 gives "0", "5". The step must be positive, since a Kotlin progression
        // rejects zero or less.
        LongRange(from, to)
                .step(step)
                .toList()
                .apply {
                    entries = map(formatter).toTypedArray()
                    entryValues = map(Long::toString).toTypedArray()
                }
    }
}
