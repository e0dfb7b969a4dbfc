/*
 * Supplies the current promotions by reading PromoRepository.promotions each time it is invoked.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.android.data.PromoRepository
import com.belvofen.webtv.client.api.entities.promo.Promo

object MainMenuFragmentOnlineLoadDataPromos : () -> List<Promo> {
    override fun invoke() = PromoRepository.promotions
}
