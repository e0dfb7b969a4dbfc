/*
 * Cancels every live task registered for its target in coroutines.
 */
package com.belvofen.webtv.client.android.util

class Async(private val asyncTarget: Any) {

    fun cancelAll() {
        coroutines[asyncTarget]?.forEach { it.get()?.cancel() }
    }
}
