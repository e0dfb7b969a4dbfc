/*
 * Wraps an exception with a supplied stack trace, keeping its message.
 */
package com.belvofen.webtv.client.android.util

class AsyncException(private val e: Exception, stackTrace: Array<StackTraceElement>) :
    RuntimeException(e) {
    init {
        setStackTrace(stackTrace)
    }

    override val message: String?
        get() = e.message
}
