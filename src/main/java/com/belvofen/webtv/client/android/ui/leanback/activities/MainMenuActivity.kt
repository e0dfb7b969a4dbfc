/*
 * Shows the main menu. On creation it starts the updater service and adds the online and offline
 * fragments. It then subscribes to network status so that FragmentVisibilityConsumer toggles
 * between them, and marks the app as started. onDestroy undoes this by stopping the service,
 * disposing the subscription and clearing the cached authorization token.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.auth.AuthorizationActivity
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.ui.leanback.fragments.MainMenuFragmentOffline
import com.belvofen.webtv.client.android.ui.leanback.fragments.MainMenuFragmentOnline
import com.belvofen.webtv.client.android.ui.leanback.services.UpdaterService
import io.reactivex.disposables.Disposable

class MainMenuActivity : BaseActivity() {

	internal val preferences: Preferences by lazy { Preferences.get(this) }

	private var networkStatusDisposable: Disposable? = null

	override var shouldCloseWhenConnectionRestored = false
	override var shouldOpenTroubleshootingBanner = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		UpdaterService.start(this)

		// Both fragments are added once (replacing any restored with the activity); every status
		// emission shows one and hides the other.
		supportFragmentManager.beginTransaction()
				.replace(android.R.id.content, onlineFragment)
				.add(android.R.id.content, offlineFragment)
				.commit()
		networkStatusDisposable = NetworkDiagnosticsService.networkStatus
				.subscribe(FragmentVisibilityConsumer(this))

		preferences.setAppStarted(true)
	}

	override fun onBackPressed() {
		// Clears the started flag before the default back handling finishes the activity.
		fun close() {
			preferences.setAppStarted(false)
			super.onBackPressed()
		}

		// Back press is ignored in launcher builds
		if (BuildConfig.FLAVOR_mode != "launcher") {
			val preferences = Preferences.get(this)
			// blockingFirst waits on the calling thread for the first value of the confirmation
			// setting.
			if (preferences.askForConfirm
							.blockingFirst()) {
				AlertDialog.Builder(this)
						.setMessage(R.string.really_quit)
						.setPositiveButton(R.string.exit) { _, _ -> close() }
						.setNegativeButton(R.string.cancel, null)
						.show()
			} else {
				close()
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		UpdaterService.stop(this)
		networkStatusDisposable?.dispose()
		AuthorizationActivity.clearCachedToken()
	}

	/**
	 * Both fragments are created with the activity instance, so they exist before onCreate adds
	 * them and before any status emission reaches the consumer.
	 */
	val onlineFragment: MainMenuFragmentOnline = MainMenuFragmentOnline()
	internal val offlineFragment: MainMenuFragmentOffline = MainMenuFragmentOffline()

	/**
	 * The online fragment gets each key first. Only keys it does not consume reach the default
	 * handling.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?) = onlineFragment.onKeyDown(keyCode) || super.onKeyDown(keyCode, event)
}
