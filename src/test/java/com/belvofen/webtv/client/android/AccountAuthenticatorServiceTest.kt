package com.belvofen.webtv.client.android

import android.Manifest
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Service
import android.content.Intent
import android.os.Bundle
import com.belvofen.webtv.client.android.auth.AuthorizationActivity
import com.belvofen.webtv.client.android.auth.TokenUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 5: AccountManager's getAuthToken and addAccount through the app's authenticator service. */
class AccountAuthenticatorServiceTest : AppTestBase() {

    /** What the authenticator answers, as AccountManager receives it. */
    private fun answer(call: (IAccountAuthenticatorResponse) -> Unit): Bundle {
        var result: Bundle? = null
        call(object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { result = value }
            override fun onRequestContinued() {}
            override fun onError(code: Int, message: String) = fail(message)
        })
        return result!!
    }

    @Test
    fun getAuthTokenAndAddAccount() {
        signIn()
        // Android binds the service that the manifest declares for the authenticator action,
        // as its AccountManagerService, which holds ACCOUNT_MANAGER
        val action = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(app.packageManager.queryIntentServices(action, 0).single().serviceInfo.name) as Class<Service>
        val authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(type, action).create().get().onBind(action))
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        val accountType = app.getString(R.string.account_type)
        val account = AccountManager.get(app).getAccountsByType(accountType).single()

        // With a stored refresh token the token is refreshed silently
        val spent = TokenUtil.getRefreshToken()
        val token = answer { authenticator.getAuthToken(it, account, accountType, Bundle()) }
        assertTrue("POST auth/refresh" in server.requests)
        assertEquals(TokenUtil.getToken(), token.getString(AccountManager.KEY_AUTHTOKEN))
        assertTrue(token.getString(AccountManager.KEY_AUTHTOKEN)!!.startsWith("Bearer "))

        // A refused refresh token, or a new account, leads to the sign-in screen
        TokenUtil.setRefreshToken(spent)
        val refused = answer { authenticator.getAuthToken(it, account, accountType, Bundle()) }
        val added = answer { authenticator.addAccount(it, accountType, accountType, null, Bundle()) }
        for (intent in listOf(refused, added).map { it.getParcelable<Intent>(AccountManager.KEY_INTENT)!! }) {
            val signIn = open<AuthorizationActivity>(intent)
            waitFor("the sign-in code") { server.userCodes.size > 1 && server.userCodes.last() in texts(signIn) }
        }
        assertEquals(3, server.userCodes.size)
    }
}
