/*
 * Formats one subscription as a line of text: its product titles joined together, then the
 * expires_placeholder string filled with the expiry date.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.customer.Subscription
import java.text.SimpleDateFormat

internal class MainMenuFragmentOnlineOnCreate4Message1(
    val outer: MainMenuFragmentOnlineOnCreate4
) : Function1<Subscription, String> {
    override fun invoke(subscription: Subscription): String {
        // For products A and B, the text starts with "A, B" and a space, followed by the expiry
        // text in the default locale's date format.
        return "${subscription.products.joinToString(transform = MainMenuFragmentOnlineOnCreate4Message1Product)} ${outer.outer.getString(R.string.expires_placeholder, SimpleDateFormat.getDateInstance().format(subscription.expires))}"
    }
}
