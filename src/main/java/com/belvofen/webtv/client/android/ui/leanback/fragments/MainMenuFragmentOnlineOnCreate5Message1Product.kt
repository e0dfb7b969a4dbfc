/*
 * Maps a product to its title, for joining into a subscription line.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.api.entities.customer.Product

internal object MainMenuFragmentOnlineOnCreate5Message1Product : Function1<Product, String> {
    override fun invoke(p: Product): String = p.title
}
