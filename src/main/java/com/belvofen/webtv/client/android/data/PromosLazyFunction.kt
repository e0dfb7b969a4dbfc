/*
 * Loads the customer's promotions and waits on the first emission of the public API call. Every
 * background and image path is rewritten in place with the content URL prefixed, and the fetched
 * list is returned as it is.
 */
package com.belvofen.webtv.client.android.data

import com.belvofen.webtv.client.api.entities.promo.Promo

internal object PromosLazyFunction : () -> List<Promo> {
    // Loads the promos and prefixes their picture paths with the content URL.
    override fun invoke(): List<Promo> {
        val contentPath = ConfigRepository.config.content.url
        val promoApi = ApiClient.publicApi
        // blockingFirst blocks the calling thread until the first list arrives. onEach returns
        // that same list, so the caller receives the promos with their paths already changed.
        return promoApi.getPromos(CustomerRepository.customer.serviceSpec).blockingFirst()
                .onEach { promo -> promo.backgrounds.forEach { it.path = contentPath + it.path } }
                .onEach { promo -> promo.images.forEach { it.path = contentPath + it.path } }
    }
}
