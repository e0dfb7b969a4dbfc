/*
 * Predicate that is true only for a ListRow whose id equals MainMenuFragmentOnline.CHANNELS_ID;
 * null gives false.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import androidx.leanback.widget.ListRow

internal object MainMenuFragmentOnlineIsChannelsRow : Function1<Any?, Boolean> {
    override fun invoke(p: Any?): Boolean = (p is ListRow && p.id == MainMenuFragmentOnline.CHANNELS_ID)
}
