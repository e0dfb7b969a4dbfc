/*
 * Base for work run as a Runnable. Its obtainValue result or exception goes to asyncController
 * unless cancel was called first. Cancel drops the controller and continuation, so a late result
 * reaches neither.
 */
package com.belvofen.webtv.client.android.util

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

abstract internal class CancelableTask<V>(asyncController: AsyncController?, continuation: Continuation<V>?) :
        Runnable {
    @Volatile
    var asyncController: AsyncController? = asyncController
    @Volatile
    var continuation: Continuation<V>? = continuation
    private val isCancelled = AtomicBoolean(false)

    abstract fun obtainValue(): V

    override fun run() {
        if (!isCancelled.get()) {
            try {
                val v = obtainValue()
                // Checked again because obtainValue may run long and cancel may arrive meanwhile;
                // a cancelled task's value is discarded.
                if (!isCancelled.get()) {
                    // Copied to a local because cancel may null the field from another thread.
                    val asyncController = asyncController
                    asyncController?.runOnUi {
                        asyncController.setCurrentTask(null)
                        continuation?.resume(v)
                        asyncController.applyFinallyBlock()
                    }
                }
            } catch (e: Exception) {
                // An exception thrown after cancellation is swallowed rather than reported.
                if (!isCancelled.get()) {
                    asyncController?.handleException(e)
                }
            }
        }
    }

    internal open fun cancel() {
        isCancelled.set(true)
        asyncController = null
        continuation = null
    }
}
