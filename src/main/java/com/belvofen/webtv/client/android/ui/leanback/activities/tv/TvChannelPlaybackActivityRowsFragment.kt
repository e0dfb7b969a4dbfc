/*
 * On invoke, returns the RowsSupportFragment with id R.id.rtl from the given activity's support
 * fragment manager.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.tv

import androidx.leanback.app.RowsSupportFragment
import com.belvofen.webtv.client.android.R

internal class TvChannelPlaybackActivityRowsFragment(private val self: TvChannelPlaybackActivity) : () -> RowsSupportFragment {
	override fun invoke() = self.supportFragmentManager.findFragmentById(R.id.rtl) as RowsSupportFragment
}
