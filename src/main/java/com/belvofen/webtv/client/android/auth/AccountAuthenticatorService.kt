/*
 * Hands AccountAuthenticator's binder to the system, creating the authenticator on the first bind
 * and reusing it after that.
 */
package com.belvofen.webtv.client.android.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AccountAuthenticatorService : Service() {

    private val authenticator by lazy {
        AccountAuthenticator(this)
    }

    override fun onBind(intent: Intent?): IBinder? = authenticator.iBinder

}
