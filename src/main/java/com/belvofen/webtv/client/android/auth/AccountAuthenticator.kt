/*
 * Connects the Android account framework to the app's sign-in flow. Adding an account always
 * answers with an intent for AuthorizationActivity. A token request for the app's own type is
 * first served by exchanging the stored refresh token through AuthRepository and saving the new
 * pair through TokenUtil. When there is no refresh token, or the exchange throws, it falls back to
 * that same intent. Confirm, edit and update return null, and hasFeatures reports no features.
 */
package com.belvofen.webtv.client.android.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.AuthRepository

class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    companion object {
        const val KEY_BOOLEAN_RESULT = "com.zaaptv.mw.client.atv.KEY_BOOLEAN_RESULT"
        const val KEY_AUTH_TOKEN_TYPE = "com.zaaptv.mw.client.atv.KEY_AUTH_TOKEN_TYPE"
    }

    /**
     * Token types are checked against the account type string, which TokenUtil also passes as the
     * token type, so its requests match.
     */
    private val type = context.getString(R.string.account_type)

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?) = null

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?) = null

    override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?) = null

    override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
                            requiredFeatures: Array<out String>?, options: Bundle?) = Bundle().apply {
        Intent(context, AuthorizationActivity::class.java).also { intent ->
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType)
            intent.putExtra(KEY_AUTH_TOKEN_TYPE, authTokenType)
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    @SuppressLint("HardwareIds")
    override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle = Bundle().apply {
        if (authTokenType != type) {
            putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.invalid_auth_token_type))
        } else {
            TokenUtil.getRefreshToken()?.also {
                try {
                    val token = AuthRepository.refreshToken(it)
                    putString(AccountManager.KEY_ACCOUNT_NAME, account?.name)
                    putString(AccountManager.KEY_ACCOUNT_TYPE, type)
                    // The token is returned as type, then a space, then the value. For example,
                    // type "Bearer" and token "abc" give "Bearer abc", the same form TokenUtil
                    // stores.
                    putString(AccountManager.KEY_AUTHTOKEN, "${token.tokenType} ${token.accessToken}")
                    TokenUtil.updateAccount(token.accessToken, token.tokenType, token.refreshToken)
                    // This returns the filled bundle from getAuthToken itself and skips the intent
                    // below; without it the result would carry both a token and KEY_INTENT.
                    return this
                } catch (e: Throwable) {
                    // Refresh failed: fall through to the authorization screen
                }
            }
            Intent(context, AuthorizationActivity::class.java).also { intent ->
                intent.putExtra(type, authTokenType)
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                putParcelable(AccountManager.KEY_INTENT, intent)
            }
        }
    }

    override fun getAuthTokenLabel(authTokenType: String?) = if (authTokenType != type) null else authTokenType

    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?) = Bundle().apply {
        putBoolean(KEY_BOOLEAN_RESULT, false)
    }

}
