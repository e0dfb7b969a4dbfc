/*
 * Builds a yes/no dialog that back or outside touches cannot dismiss; yes goes to
 * NoActiveSubscriptionsClickListener, and no only closes the dialog.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.app.AlertDialog

import com.belvofen.webtv.client.android.R

class NoActiveSubscriptionsDialogFactory(val fragment: MainMenuFragmentOnline) : () -> AlertDialog {
    /**
     * context!! throws when the fragment is detached; passing this lets the listener reach the
     * same fragment.
     */
    override fun invoke(): AlertDialog = fragment.context!!.let {
        AlertDialog.Builder(it)
                .setTitle(R.string.you_dont_have_any_active_products)
                .setMessage(R.string.would_you_like_to_activate_it_now)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, NoActiveSubscriptionsClickListener(this))
                .setNegativeButton(R.string.no, null)
                .create()
    }
}
