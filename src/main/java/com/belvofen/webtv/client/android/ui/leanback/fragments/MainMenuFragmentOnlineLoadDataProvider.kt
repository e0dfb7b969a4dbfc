/*
 * Supplies the customer's service provider, read from CustomerRepository on every call rather than
 * captured at construction.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.api.entities.productsservices.serviceprovider.ServiceProvider

object MainMenuFragmentOnlineLoadDataProvider : () -> ServiceProvider {
    override fun invoke() = CustomerRepository.serviceProvider
}
