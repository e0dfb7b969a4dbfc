/*
 * Loads recommended channels synchronously, waiting for the first emitted list, and appends one
 * MoreMenuItemPresenter item for ALL_TV so the result always ends with that entry.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.content.Context

import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.ui.leanback.presenters.MoreMenuItemPresenter

class MainMenuFragmentOnlineLoadDataChannels(private val context: Context):
        () -> @JvmSuppressWildcards List<Any> {
    override fun invoke() = TvRepository.getRecommendedChannels(context).blockingFirst() +
            MoreMenuItemPresenter.Item(MainMenuFragmentOnline.ALL_TV)
}
