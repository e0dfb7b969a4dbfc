/*
 * Switches MainMenuActivity between its online and offline fragments on each network status value,
 * showing one and hiding the other in a single transaction.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.test
import io.reactivex.functions.Consumer

internal class FragmentVisibilityConsumer constructor(private val activity: MainMenuActivity) : Consumer<Int> {

	override fun accept(connectionStatus: Int) {
		// Committed allowing state loss, so a status that arrives after the activity saved its
		// state does not throw.
		activity.supportFragmentManager.beginTransaction().apply {
			if (NetworkDiagnosticsService.NetworkStatus.AVAILABLE.test(connectionStatus)) {
				show(activity.onlineFragment)
				hide(activity.offlineFragment)
			} else {
				show(activity.offlineFragment)
				hide(activity.onlineFragment)
			}
		}.commitAllowingStateLoss()
	}
}
