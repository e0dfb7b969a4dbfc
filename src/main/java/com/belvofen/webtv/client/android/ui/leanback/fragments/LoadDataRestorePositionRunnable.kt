/*
 * Runnable that makes the callback's fragment restore its position when run.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

class LoadDataRestorePositionRunnable(private val callback: LoadDataCallback) : Runnable {
    override fun run() {
        callback.fragment.restorePosition()
    }
}
