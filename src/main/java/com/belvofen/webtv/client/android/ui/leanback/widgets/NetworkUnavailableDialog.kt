/*
 * Shows a non-cancelable alert dialog whose body is a ConnectionStateView displaying a network
 * status value. The buttons depend on showButtons and on the build flavor, and the network
 * settings button is always added. The support button can only be looked up after the dialog is
 * shown. The networkStatus property then controls the support button's visibility, so show()
 * reapplies the current status once the button exists.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button

import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.ui.leanback.activities.MainMenuActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SupportActivity
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.PACKAGE_TV_SETTINGS
import com.belvofen.webtv.client.android.ui.util.startAction

class NetworkUnavailableDialog(context: Context, networkStatus: Int, private val showButtons: Boolean) : AlertDialog(context) {

	private val networkView: ConnectionStateView = ConnectionStateView(context)
	private var supportButton: Button? = null

	init {
		setTitle(null)
		setView(networkView)
		// Not cancelable, so the dialog can only be closed through one of its buttons.
		setCancelable(false)

		networkView.networkState = networkStatus
		if (showButtons) {
			// With showButtons, the negative button opens support and the positive button returns
			// to the main menu.
			setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.support), object : DialogInterface.OnClickListener {
				override fun onClick(dialog: DialogInterface, which: Int) {
					ActivityUtil.finish(MainMenuActivity::class.java, SupportActivity::class.java)
					SupportActivity.start(context)
				}
			})
			setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.return_to_home), object : DialogInterface.OnClickListener {
				override fun onClick(dialog: DialogInterface, which: Int) {
					ActivityUtil.finishAll()
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing main menu activity forward
					// instead of stacking a new copy.
					context.startActivity(Intent(context, MainMenuActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
				}
			})
		} else {
			// Build flavor compared against the launcher flavor
			if (BuildConfig.FLAVOR_mode != "launcher") {
				// Without showButtons, launcher builds get no exit button, so only the network
				// settings button remains.
				setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.exit), object : DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface, which: Int) {
						ActivityUtil.finishAll()
					}
				})
			}
		}
		setButton(DialogInterface.BUTTON_NEUTRAL, context.getText(R.string.network_settings), object : DialogInterface.OnClickListener {
			override fun onClick(dialog: DialogInterface, which: Int) {
				context.startAction(Settings.ACTION_WIFI_SETTINGS, PACKAGE_TV_SETTINGS)
			}
		})
	}

	override fun show() {
		super.show()
		// Dialog buttons are only available once shown, so this must follow super.show(); takeIf
		// leaves it null when showButtons is false, and the setter's safe calls then do nothing.
		supportButton = getButton(DialogInterface.BUTTON_NEGATIVE).takeIf { showButtons }
		// Self-assignment reruns the setter so the support button visibility matches the status
		// now that the button is known.
		this.networkStatus = this.networkStatus
	}

	var networkStatus: Int
		get() = networkView.networkState
		set(st) {
			// Before show() supportButton is still null, so a status set earlier only updates the
			// view.
			this.networkView.networkState = st
			val apiUnavailable = NetworkDiagnosticsService.NetworkStatus.API_SERVER_UNAVAILABLE.test(st)
			val cdnUnavailable = NetworkDiagnosticsService.NetworkStatus.CDN_SERVER_UNAVAILABLE.test(st)
			// The support button stays visible when either the API or the CDN unavailable test
			// passes for st, and is hidden otherwise.
			if (!apiUnavailable && !cdnUnavailable) {
				supportButton?.visibility = View.GONE
			} else {
				supportButton?.visibility = View.VISIBLE
			}
		}
}
