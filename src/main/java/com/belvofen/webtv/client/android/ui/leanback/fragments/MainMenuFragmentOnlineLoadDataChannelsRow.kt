/*
 * Wraps an already loaded list into an ArrayObjectAdapter whose presenter is chosen per item by
 * ItemPresenterSelector, so mixed item types in one list can each get their own presenter.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import androidx.leanback.widget.ArrayObjectAdapter

import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.util.toArrayObjectAdapter

class MainMenuFragmentOnlineLoadDataChannelsRow(private val channels: List<@JvmSuppressWildcards Any>) :
        () -> ArrayObjectAdapter {
    override fun invoke() = channels.toArrayObjectAdapter(ItemPresenterSelector)
}
