/*
 * Cancelable task that obtains its value by calling the supplied function f.
 */
package com.belvofen.webtv.client.android.util

import kotlin.coroutines.Continuation

internal class AwaitTask<V>(val f: () -> V, asyncController: AsyncController, continuation: Continuation<V>) : CancelableTask<V>(asyncController, continuation) {

    override fun obtainValue() = f()
}
