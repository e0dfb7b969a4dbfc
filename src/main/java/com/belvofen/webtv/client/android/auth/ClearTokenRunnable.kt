/*
 * Clears the sign-in screen's cached token future whenever it runs.
 */
package com.belvofen.webtv.client.android.auth

internal object ClearTokenRunnable : Runnable {
    override fun run() {
        AuthorizationActivity.clearCachedToken()
    }
}
