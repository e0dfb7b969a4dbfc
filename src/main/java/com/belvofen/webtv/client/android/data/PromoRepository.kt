/*
 * Exposes the promotion list through a tempLazy holder built from ApiClient.validPeriod and
 * PromosLazyFunction. invalidate() simply forwards to that holder.
 */
package com.belvofen.webtv.client.android.data

import com.belvofen.webtv.client.android.util.tempLazy
import com.belvofen.webtv.client.api.entities.promo.Promo

object PromoRepository {
    private val promosLazy = tempLazy(ApiClient.validPeriod, PromosLazyFunction)

    val promotions: List<Promo> by promosLazy

    fun invalidate() {
        promosLazy.invalidate()
    }
}
