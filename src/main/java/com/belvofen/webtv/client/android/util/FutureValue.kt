package com.belvofen.webtv.client.android.util

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * {@link Future}-result wrapper.
 */
class FutureValue<T> : Future<T> {
    /**
     * Value to wrap.
     */
    private var value: T? = null

    /**
     * Value wrapper.
     */
    @Suppress("UNCHECKED_CAST")
    private val task = FutureTask<T>(Callable { value as T })

    override fun isCancelled(): Boolean {
        return task.isCancelled
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        return task.cancel(mayInterruptIfRunning)
    }

    override fun isDone(): Boolean {
        return task.isDone
    }

    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    override operator fun get(timeout: Long, unit: TimeUnit?): T {
        return task[timeout, unit]
    }

    /**
     * Blocks until set or cancel is called. After cancel it throws CancellationException.
     */
    override fun get(): T {
        return task.get()
    }

    /**
     * Turns a future to completed state and wraps a new value.
     *
     * @param value Value to wrap.
     */
    fun set(value: T) {
        // The value must be stored before run, since the task's Callable reads it. FutureTask runs
        // only once, so a later set, or a set after cancel, leaves get's result unchanged.
        this.value = value
        task.run()
    }

}
