package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.customer.Subscription
import io.reactivex.functions.Consumer

/**
 * Lists the expired subscriptions in the offer to activate a product, which is shown while none
 * is active. With none expired the offer keeps its own message.
 */
internal class MainMenuFragmentOnlineOnCreate4(val outer: MainMenuFragmentOnline) : Consumer<List<Subscription>> {
    override fun accept(subscriptions: List<Subscription>) {
        if (subscriptions.isNotEmpty()) {
            outer.activationOfferDialog.setMessage(subscriptions.joinToString("\n", transform = MainMenuFragmentOnlineOnCreate4Message1(this))
                .plus("\n\n")
                .plus(outer.getString(R.string.would_you_like_to_activate_it_now)))
        }
    }
}
