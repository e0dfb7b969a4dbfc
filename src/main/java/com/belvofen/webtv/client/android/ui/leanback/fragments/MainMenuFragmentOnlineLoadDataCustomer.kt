/*
 * Supplies the current customer by reading the CustomerRepository property on each call, with no
 * caching here.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.api.entities.customer.Customer

object MainMenuFragmentOnlineLoadDataCustomer : () -> Customer {
    override fun invoke() = CustomerRepository.customer
}
