/*
 * Drives device sign-in against the stub server and judges each step by three things: the codes
 * the server issued, the requests it logged, and the count of accounts of the app's type. Later
 * steps expire the access tokens, so CustomerRepository.getSubscriptions must renew them, first
 * with the current refresh token and then with a saved older one that the server refuses. Calls
 * that must wait for a new sign-in run on their own threads while the test thread works the
 * screen.
 */
package com.belvofen.webtv.client.android

import android.accounts.AccountManager
import com.belvofen.webtv.client.android.auth.AuthorizationActivity
import com.belvofen.webtv.client.android.auth.TokenUtil
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.SupportActivity
import com.belvofen.webtv.client.api.entities.customer.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Job 4: device sign-in from its Proceed/Support view, token refresh, a refused refresh, logout. */
class SignInTest : AppTestBase() {

    private fun accounts() = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).size

    private fun signInScreen(): AuthorizationActivity {
        val signIn = follow(AuthorizationActivity::class.java)
        // It opens on Proceed and Support; Proceed fetches the code
        clickText(signIn, "Proceed")
        // The newest code must be the one on screen, so a code left from an earlier Proceed does
        // not end the wait.
        waitFor("the sign-in code") { server.userCodes.isNotEmpty() && server.userCodes.last() in texts(signIn) }
        return signIn
    }

    @Test
    fun deviceSignInRefreshAndLogout() {
        // The menu's first private call opens the sign-in screen on Proceed and Support, no code asked yet
        val menu = launch()
        val first = follow(AuthorizationActivity::class.java)
        assertTrue(server.userCodes.isEmpty())
        // Support opens the support screen; back from it brings the sign-in screen again
        clickText(first, "Support")
        val support = openStarted(SupportActivity::class.java)
        support.get().onBackPressed()
        end(support)
        val signIn = signInScreen()
        assertTrue(server.baseUrl() + "device" in texts(signIn))
        // Back shows Proceed again; the new code's countdown replaces the first one's
        signIn.onBackPressed()
        // 300 s here and 310 s after the second code put more than 600 s past the first code. The
        // count below stays at 2 only if nothing left from the first code asks for a third.
        advance(TimeUnit.SECONDS.toMillis(300))
        clickText(signIn, "Proceed")
        waitFor("the second code") { server.userCodes.size == 2 && server.userCodes.last() in texts(signIn) }
        advance(TimeUnit.SECONDS.toMillis(310))
        // The real sleep lets other threads run, and the small advance then fires whatever they
        // scheduled before the count is read.
        Thread.sleep(1000)
        advance(100)
        assertEquals(2, server.userCodes.size)
        // Polled while the code waits for approval
        waitFor("a pending poll") { "POST auth/token" in server.requests }
        assertFalse(signIn.isFinishing)
        server.approve(server.userCodes.last())
        waitFor("the sign-in to end") { signIn.isFinishing }
        assertEquals(1, accounts())
        waitFor("the menu rows") { "Northwind" in texts(menu) }

        // A rejected token is refreshed with the stored refresh token, without a new sign-in
        val spent = TokenUtil.getRefreshToken()
        // The refresh token was saved before this refresh so that it can be stored again
        // afterwards.
        server.expireAccessTokens()
        CustomerRepository.getSubscriptions()
        assertTrue("POST auth/refresh" in server.requests)
        assertEquals(2, server.userCodes.size)

        // A refused refresh token: the account goes and the sign-in screen asks again
        TokenUtil.setRefreshToken(spent)
        server.expireAccessTokens()
        var subscriptions: List<Subscription>? = null
        // Runs on its own thread because, with the refresh refused, this call waits for the new
        // sign-in, which the test thread must complete; subscriptions is set only when this same
        // call returns.
        Thread { subscriptions = CustomerRepository.getSubscriptions() }.start()
        val again = signInScreen()
        assertEquals(0, accounts())
        server.approve(server.userCodes.last())
        waitFor("the call to go through") { subscriptions != null }
        assertTrue(again.isFinishing)
        assertEquals(1, accounts())

        // Logout
        TokenUtil.removeAccount()
        assertEquals(0, accounts())

        // Leaving the sign-in screen (Home) ends the waiting call unauthorised, without asking it again
        var failed: Throwable? = null
        // A daemon thread, so a call that never returns cannot hold the JVM open.
        thread(isDaemon = true) { try { CustomerRepository.getSubscriptions() } catch (e: Throwable) { failed = e } }
        openStarted(AuthorizationActivity::class.java).pause()
        waitFor("the waiting call to end") { failed != null }
        // The next call asks again
        thread(isDaemon = true) { runCatching { CustomerRepository.getSubscriptions() } }
        follow(AuthorizationActivity::class.java)
    }
}
