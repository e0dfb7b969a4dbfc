/*
 * Consumer that turns a list of subscriptions into the message of outer's
 * expiringSubscriptionsDialog. It then shows the dialog when the list has entries and dismisses it
 * when the list is empty.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.customer.Subscription
import io.reactivex.functions.Consumer

internal class MainMenuFragmentOnlineOnCreate5<T>(val outer: MainMenuFragmentOnline) : Consumer<List<Subscription>> {
    override fun accept(subscriptions: List<Subscription>?) {
        // A null list throws IllegalStateException here, so the dialog is left untouched.
        checkNotNull(subscriptions)
        val message = subscriptions.joinToString("\n", transform = MainMenuFragmentOnlineOnCreate5Message1(this))
            .plus("\n\n")
            .plus(outer.getString(R.string.Would_you_like_to_view_details))
        outer.expiringSubscriptionsDialog.setMessage(message)
        if (subscriptions.isEmpty()) {
            outer.expiringSubscriptionsDialog.dismiss()
        } else {
            outer.expiringSubscriptionsDialog.show()
        }
    }
}
