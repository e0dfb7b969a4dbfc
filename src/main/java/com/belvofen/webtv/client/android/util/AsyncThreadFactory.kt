/*
 * Creates threads named after the factory with an increasing counter, like name-1, name-2.
 */
package com.belvofen.webtv.client.android.util

import java.util.concurrent.ThreadFactory

internal class AsyncThreadFactory(val name: String) : ThreadFactory {
    private var counter = 0
    override fun newThread(r: Runnable) = Thread(r, "$name-${++counter}")
}
