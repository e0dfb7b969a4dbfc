package com.belvofen.webtv.client.android.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

/**
 * Controllers started per target; Async.cancelAll cancels them. Each list is replaced, never
 * changed, so it can be walked while another thread starts a controller.
 */
internal val coroutines = WeakHashMap<Any, ArrayList<WeakReference<AsyncController>>>()

/**
 * One single-thread executor per target, so the awaits of one target run in order. Idle threads end.
 */
private val executors = WeakHashMap<Any, ExecutorService>()

private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Starts c at once on the calling thread. Code before the first await throws to the caller; each
 * await runs its block on the target's thread and goes on on the UI thread.
 */
fun Any.async(c: suspend AsyncController.() -> Unit): AsyncController = async(this, c)

@JvmName("asyncOn")
fun async(target: Any, c: suspend AsyncController.() -> Unit): AsyncController {
    val controller = AsyncController(target)
    synchronized(coroutines) {
        val alive = coroutines[target]?.filter { it.get() != null } ?: emptyList()
        coroutines[target] = ArrayList(alive + WeakReference(controller))
    }
    controller.start(c)
    return controller
}

val Any.async: Async get() = Async(this)

class AsyncController(private val target: Any) {
    private var errorHandler: ((Exception) -> Unit)? = null
    private var finallyHandler: (() -> Unit)? = null
    @Volatile
    private var currentTask: CancelableTask<*>? = null
    private var continuation: Continuation<*>? = null
    private var starting = false
    private val uiStackTrace = Thread.currentThread().stackTrace

    internal fun start(c: suspend AsyncController.() -> Unit) {
        starting = true
        try {
            c.startCoroutine(this, object : Continuation<Unit> {
                override val context: CoroutineContext = EmptyCoroutineContext
                override fun resumeWith(result: Result<Unit>) {
                    val t = result.exceptionOrNull() ?: return
                    val handler = errorHandler
                    // Before the first await the caller gets the exception; later it goes to onError.
                    if (starting || t !is Exception || handler == null) throw t
                    handler(AsyncException(t, uiStackTrace))
                }
            })
        } finally {
            starting = false
        }
    }

    suspend fun <V> await(f: () -> V): V = suspendCoroutine {
        submit(AwaitTask(f, this, it), it)
    }

    private fun submit(task: CancelableTask<*>, continuation: Continuation<*>) {
        starting = false
        this.continuation = continuation
        currentTask = task
        synchronized(executors) {
            executors.getOrPut(target) {
                ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, LinkedBlockingQueue(),
                        AsyncThreadFactory(target.javaClass.simpleName)).apply { allowCoreThreadTimeOut(true) }
            }
        }.execute(task)
    }

    infix fun onError(handler: (Exception) -> Unit): AsyncController {
        errorHandler = handler
        return this
    }

    /**
     * The handler runs once the block has ended, with or without an error, unless it was cancelled.
     */
    infix fun `finally`(handler: () -> Unit) {
        finallyHandler = handler
        applyFinallyBlock()
    }

    internal fun cancel() {
        currentTask?.cancel()
        currentTask = null
        continuation = null
    }

    /**
     * The block is skipped once the target Activity is finishing or the target Fragment is detached.
     */
    internal fun runOnUi(block: () -> Unit) {
        uiHandler.post {
            if (target is Activity && target.isFinishing ||
                    target is Fragment && target.activity == null ||
                    target is android.app.Fragment && target.activity == null) {
                return@post
            }
            block()
        }
    }

    internal fun setCurrentTask(task: CancelableTask<*>?) {
        currentTask = task
    }

    internal fun applyFinallyBlock() {
        if (currentTask == null) finallyHandler?.invoke()
    }

    internal fun handleException(e: Exception) {
        runOnUi {
            currentTask = null
            // The block may catch e; otherwise the completion above hands it to onError, or throws.
            continuation?.resumeWithException(e)
            applyFinallyBlock()
        }
    }
}
