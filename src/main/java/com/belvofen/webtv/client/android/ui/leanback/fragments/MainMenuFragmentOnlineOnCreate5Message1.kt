/*
 * Formats one subscription line for the expiring-subscriptions dialog: the joined product titles,
 * a space, and then the expires_placeholder text with the expiry date formatted by the
 * default-locale date instance.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.customer.Subscription
import java.text.SimpleDateFormat

internal class MainMenuFragmentOnlineOnCreate5Message1(
    val outer: MainMenuFragmentOnlineOnCreate5<*>
) : Function1<Subscription, String> {
    override fun invoke(subscription: Subscription): String {
        return "${subscription.products.joinToString(transform = MainMenuFragmentOnlineOnCreate5Message1Product)} ${outer.outer.getString(R.string.expires_placeholder, SimpleDateFormat.getDateInstance().format(subscription.expires))}"
    }
}
