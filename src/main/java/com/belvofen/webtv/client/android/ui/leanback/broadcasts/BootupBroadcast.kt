package com.belvofen.webtv.client.android.ui.leanback.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.concurrent.TimeUnit

class BootupBroadcast : BroadcastReceiver() {

    companion object {
        /**
         * 5 s is 5,000 ms. Only code inside this class can reassign it.
         */
        var INITIAL_DELAY: Long = TimeUnit.SECONDS.toMillis(5)
            private set
        /**
         * 30 min is 1,800,000 ms.
         */
        val UPDATE_INTERVAL: Long = TimeUnit.MINUTES.toMillis(30)
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
            }
        }
    }
}
