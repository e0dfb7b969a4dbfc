/*
 * Runs f through CancelableTask.run and gives it a progress callback that passes each value to
 * onProgress through asyncController.runOnUi. Once cancel has cleared onProgress and
 * asyncController, later progress reports are dropped.
 */
package com.belvofen.webtv.client.android.util

import kotlin.coroutines.Continuation

internal class AwaitWithProgressTask<P, V>(
        val f: ((P) -> Unit) -> V,
        onProgress: ((P) -> Unit)?,
        asyncController: AsyncController,
        continuation: Continuation<V>) : CancelableTask<V>(asyncController, continuation) {

    @Volatile
    var onProgress: ((P) -> Unit)? = onProgress

    override fun obtainValue(): V {
        return f({ progressValue: P ->
            val progressHandler = onProgress
            if (progressHandler != null) {
                val asyncController = asyncController
                if (asyncController != null) {
                    asyncController.runOnUi { progressHandler(progressValue) }
                }
            }
        })
    }

    override fun cancel() {
        super.cancel()
        onProgress = null
    }

}
