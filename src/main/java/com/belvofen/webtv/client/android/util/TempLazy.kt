/*
 * The entry pairs the value with the time it was stored. value, isInitialized and invalidate all
 * read or clear that one volatile field.
 */
package com.belvofen.webtv.client.android.util

/**
 * A Lazy that keeps its value for validPeriod ms. After that, or after invalidate, the next read
 * computes it again. Reads are synchronized, so concurrent readers share one computation.
 */
class TempLazy<T>(private val validPeriod: Long, private val initializer: () -> T) : Lazy<T> {
    private class Entry<T>(val value: T, val time: Long)

    @Volatile
    private var entry: Entry<T>? = null

    private fun valid(entry: Entry<T>?) = entry != null && System.currentTimeMillis() - entry.time < validPeriod

    override val value: T
        get() = synchronized(this) {
            val current = entry
            // Expiry counts from when the value was stored. With validPeriod 1000, a value stored
            // at t=5000 is served until t=5999, and a validPeriod of zero or less recomputes on
            // every read.
            if (current != null && valid(current)) current.value
            else initializer().also { entry = Entry(it, System.currentTimeMillis()) }
        }

    override fun isInitialized() = valid(entry)

    fun invalidate() {
        entry = null
    }
}

fun <T> tempLazy(validPeriod: Long, initializer: () -> T) = TempLazy(validPeriod, initializer)

/**
 * Without the JvmName, both functions would have the JVM signature tempLazy(long, Function0) and
 * clash.
 */
@JvmName("tempLazyFor")
fun <T> Long.tempLazy(initializer: () -> T) = TempLazy(this, initializer)
