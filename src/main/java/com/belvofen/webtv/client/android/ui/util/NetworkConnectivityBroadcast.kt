/*
 * Broadcast receiver that forwards connectivity-change broadcasts to NetworkDiagnosticsService.
 * Any other action is ignored.
 */
package com.belvofen.webtv.client.android.ui.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService

class NetworkConnectivityBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // For a null intent the safe call yields null, which never equals the action.
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            NetworkDiagnosticsService.onNetworkConnectivityChanged()
        }
    }
}
