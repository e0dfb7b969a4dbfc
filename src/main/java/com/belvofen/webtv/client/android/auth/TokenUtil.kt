/*
 * Wraps AccountManager around the app's single account, always the first one of its type. The
 * refresh token is kept as the account password, and the access token is kept as the auth token in
 * the form "type token". init must run before any other call, because every method reads its
 * lateinit fields. A missing cached token is fetched with blockingGetAuthToken, which reaches the
 * account's authenticator and its refresh exchange.
 */
package com.belvofen.webtv.client.android.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.Context
import android.os.Build
import com.belvofen.webtv.client.android.R
import java.io.IOException

object TokenUtil {
    private lateinit var accountManager: AccountManager
    private lateinit var accountType: String
    private lateinit var accountName: String

    fun init(context: Context) {
        accountManager = AccountManager.get(context)
        accountType = context.getString(R.string.account_type)
        accountName = context.getString(R.string.app_name)
    }

    /**
     * Only null counts as invalid; the token's content is not inspected.
     */
    private fun isTokenValid(token: String?) = token != null

    /**
     * True as soon as an account exists, whether or not it still holds a usable token.
     */
    val isAuthenticated: Boolean get() {
        val account = accountManager.getAccountsByType(accountType).firstOrNull()
        return account != null
    }

    /**
     * Dropping the cached token makes the next getToken miss the peek and ask for a fresh one.
     */
    fun invalidateToken() {
        (accountManager.getAccountsByType(accountType).firstOrNull())?.also { account ->
            accountManager.peekAuthToken(account, accountType)?.also { token ->
                accountManager.invalidateAuthToken(accountType, token)
            }
        }
    }

    /**
     * The cached token is preferred, and the blocking call runs only when it is absent. It uses
     * notifyAuthFailure true, so the system may post a notification if the user has to sign in.
     */
    @Throws(IOException::class)
    fun getToken(): String? = (accountManager.getAccountsByType(accountType).firstOrNull())?.let { account ->
        (accountManager.peekAuthToken(account, accountType) ?: accountManager.blockingGetAuthToken(account, accountType, true))?.let { token ->
            token.takeIf { isTokenValid(token) }
        }
    }

    /**
     * A blank stored password is treated like none and returns null.
     */
    fun getRefreshToken() = (accountManager.getAccountsByType(accountType).firstOrNull())?.let { accountManager.getPassword(it)?.takeUnless { it.isBlank() } }

    fun setRefreshToken(value: String?) {
        accountManager.getAccountsByType(accountType).firstOrNull()?.also { account ->
            accountManager.setPassword(account, value)
        }
    }

    fun setToken(token: String, tokenType: String) {
        accountManager.getAccountsByType(accountType).firstOrNull()?.also { account ->
            accountManager.setAuthToken(account, accountType, "$tokenType $token")
        }
    }

    /**
     * Updates the existing account's password, or creates the account with the refresh token as
     * its password when none exists, then stores the access token on it.
     */
    fun updateAccount(authToken: String, authTokenType: String, refreshToken: String) {
        val account = (accountManager.getAccountsByType(accountType).firstOrNull())?.also {
            accountManager.setPassword(it, refreshToken)
        } ?: let {
            val account = Account(accountName, accountType)
            accountManager.addAccountExplicitly(account, refreshToken, null)
            return@let account
        }
        accountManager.setAuthToken(account, accountType, "$authTokenType $authToken")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            accountManager.notifyAccountAuthenticated(account)
        }
    }

    @Throws(OperationCanceledException::class, IOException::class, AuthenticatorException::class)
    fun removeAccount() {
        // The sign-in screen's cached token goes with the account, so the next sign-in opens it again
        AuthorizationActivity.clearCachedToken()
        accountManager.getAccountsByType(accountType).firstOrNull()?.also { account ->
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                    // Reading result blocks until the removal finishes and rethrows any failure as
                    // the declared exceptions.
                    accountManager.removeAccount(account, null, null, null).result
                }
                else -> {
                    @Suppress("DEPRECATION")
                    accountManager.removeAccount(account, null, null).result
                }
            }
        }
    }

}
