/*
 * Builds a cancelable yes/no dialog about expiring subscriptions; yes opens the account info
 * screen with a callback that calls invalidateData on the online fragment.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.app.AlertDialog

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.leanback.activities.AccountInfoActivity

class MainMenuFragmentOnlineExpiringSubscriptionsDialogFactory(private val online: MainMenuFragmentOnline) : () -> AlertDialog {
    override fun invoke(): AlertDialog {
        // online.context!! throws if the fragment has no context when invoked or when yes is
        // pressed.
        return AlertDialog.Builder(online.context!!)
                .setTitle(R.string.your_subscriptions_are_expiring)
                .setCancelable(true)
                .setPositiveButton(R.string.yes) { _, _ ->
                    AccountInfoActivity.start(online.context!!) { online.invalidateData() }
                }
                .setNegativeButton(R.string.no, null)
                .create()
    }
}
