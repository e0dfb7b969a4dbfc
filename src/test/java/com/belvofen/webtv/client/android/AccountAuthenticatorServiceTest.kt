/*
 * Tests the app's account authenticator by binding its service in the same process and calling it
 * the way AccountManager would. answer collects the results the authenticator sends back. The test
 * walks three cases in order: a silent refresh, a refused refresh token that yields the sign-in
 * intent, and a new account whose sign-in screen answers later. The second case depends on the
 * first having spent the refresh token.
 */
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

    /** What the authenticator answers, as AccountManager receives it; later answers come from the sign-in screen. */
    private val answers = mutableListOf<Bundle>()

    /**
     * Results are expected during the call itself: single throws unless exactly one answer
     * arrived, and any error fails the test.
     */
    private fun answer(call: (IAccountAuthenticatorResponse) -> Unit): Bundle {
        answers.clear()
        call(object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { answers += value }
            override fun onRequestContinued() {}
            override fun onError(code: Int, message: String) = fail(message)
        })
        return answers.single()
    }

    @Test
    fun getAuthTokenAndAddAccount() {
        signIn()
        // Android binds the service that the manifest declares for the authenticator action,
        // as its AccountManagerService, which holds ACCOUNT_MANAGER
        val action = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(app.packageManager.queryIntentServices(action, 0).single().serviceInfo.name) as Class<Service>
        // For a binder in the same process, asInterface returns the stub itself, so calls run
        // directly on the test thread.
        val authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(type, action).create().get().onBind(action))
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        val accountType = app.getString(R.string.account_type)
        val account = AccountManager.get(app).getAccountsByType(accountType).single()

        // With a stored refresh token the token is refreshed silently
        val spent = TokenUtil.getRefreshToken()
        // The refresh token read just before this call is spent by it, ready to be replayed below.
        val token = answer { authenticator.getAuthToken(it, account, accountType, Bundle()) }
        assertTrue("POST auth/refresh" in server.requests)
        assertEquals(TokenUtil.getToken(), token.getString(AccountManager.KEY_AUTHTOKEN))
        assertTrue(token.getString(AccountManager.KEY_AUTHTOKEN)!!.startsWith("Bearer "))

        // A refused refresh token leads to the sign-in screen
        TokenUtil.setRefreshToken(spent)
        val refused = answer { authenticator.getAuthToken(it, account, accountType, Bundle()) }
        assertEquals(AuthorizationActivity::class.java.name, refused.getParcelable<Intent>(AccountManager.KEY_INTENT)!!.component!!.className)

        // So does a new account; once its code is approved, the screen answers AccountManager
        val added = answer { authenticator.addAccount(it, accountType, accountType, null, Bundle()) }
        val signIn = open<AuthorizationActivity>(added.getParcelable(AccountManager.KEY_INTENT)!!)
        clickText(signIn, "Proceed")
        // Waits for a code beyond the first one issued, and for the screen to show that newest
        // code.
        waitFor("the sign-in code") { server.userCodes.size > 1 && server.userCodes.last() in texts(signIn) }
        server.approve(server.userCodes.last())
        // The two answers are the addAccount intent, then the result the sign-in screen sends once
        // the code is approved.
        waitFor("the sign-in to end") { answers.size == 2 }
        // The account is named after the app.
        assertEquals(listOf(app.getString(R.string.app_name), accountType),
                listOf(AccountManager.KEY_ACCOUNT_NAME, AccountManager.KEY_ACCOUNT_TYPE).map { answers[1].getString(it) })
    }
}
