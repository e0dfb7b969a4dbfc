/*
 * Makes Robolectric's AccountManager answer notifyAccountAuthenticated for the sign-in path.
 */
package com.belvofen.webtv.client.android

import android.accounts.Account
import android.accounts.AccountManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccountManager

/** Robolectric's AccountManager lacks notifyAccountAuthenticated, which sign-in calls. */
@Implements(AccountManager::class)
class AccountManagerShadow : ShadowAccountManager() {

    /**
     * Reports success only when an equal account, with the same name and type, is among those
     * already added under its type.
     */
    @Implementation
    fun notifyAccountAuthenticated(account: Account): Boolean = getAccountsByType(account.type).contains(account)
}
