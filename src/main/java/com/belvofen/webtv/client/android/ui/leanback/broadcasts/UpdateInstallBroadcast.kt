/*
 * Brings the main menu to the front after this app's package is replaced, but only when the stored
 * app-started flag is true.
 */
package com.belvofen.webtv.client.android.ui.leanback.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.ui.leanback.activities.MainMenuActivity

class UpdateInstallBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            val preferences = Preferences.get(context)
            // blockingFirst holds the receiver's thread until the preference emits its first
            // value.
            if (preferences.isAppStarted.blockingFirst()) {
                // NEW_TASK is needed to start an activity from a receiver context;
                // REORDER_TO_FRONT brings a running MainMenuActivity forward.
                context.startActivity(
                    Intent(context, MainMenuActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
