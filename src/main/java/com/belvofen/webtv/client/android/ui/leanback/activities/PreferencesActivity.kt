/*
 * Presents the app's settings screen, inflated from an XML preference resource and adjusted per
 * preference as each one is created. `onPreferenceCreated` sets visibility by build flavor or a
 * reactive flag, and attaches duration formatters. `onPreferenceClick` dispatches taps by title to
 * reset actions, system settings screens or the about screen. The one live subscription is stored
 * in `subscriptions` and disposed in `onDestroy`.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.provider.Settings.ACTION_DATE_SETTINGS
import android.provider.Settings.ACTION_DISPLAY_SETTINGS
import android.provider.Settings.ACTION_SETTINGS
import android.provider.Settings.ACTION_WIFI_SETTINGS
import androidx.preference.Preference
import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.widgets.LongRangePreference
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.PACKAGE_TV_SETTINGS
import com.belvofen.webtv.client.android.ui.util.startAction
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.auth.TokenUtil
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Locale

class PreferencesActivity : LeanbackPreferencesActivity() {

    /**
     * Holds the developer-tools visibility subscription so it can be disposed with the activity.
     */
    private val subscriptions = CompositeDisposable()

    companion object {
        // The optional `initialScreen` is passed under the "root" argument key; null is passed
        // through as is.
        fun start(context: Context, initialScreen: String? = null) {
            ActivityUtil.on(context, PreferencesActivity::class)
                .putArgs("root", initialScreen)
                .start()
        }
    }

    /**
     * Fetched through `Preferences.get` on every access rather than cached in a field.
     */
    private val prefs: Preferences
        get() = Preferences.get(this)

    /**
     * Formats a millisecond value by its seconds field, so 5000 gives "5 sec".
     */
    private val secondsFormat by lazy {
        SimpleDateFormat("s '${getString(R.string.sec)}'", Locale.getDefault())
    }

    private val millisecondsFormat by lazy {
        // Adds the millisecond field, padded to three digits. For example, 1050 gives "1.050 sec".
        SimpleDateFormat("s.SSS '${getString(R.string.sec)}'", Locale.getDefault())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onPreferenceCreated(preference: Preference) {
        when (preference.key) {
            "developer_tools" -> {
                // Visibility follows every emitted value, and debug builds always show the item
                // whatever is emitted.
                subscriptions.add(prefs.isDevToolsAvailable.subscribe {
                    preference.isVisible = it || BuildConfig.DEBUG
                })
            }
            "hide_ui_timeout" -> {
                (preference as LongRangePreference).setFormatter { secondsFormat.format(it) }
            }
            "channel_zapping_timeout",
            "channel_switching_timeout" -> {
                (preference as LongRangePreference).setFormatter { millisecondsFormat.format(it) }
            }
            // Build flavor compared against the launcher flavor
            "ask_for_confirm" -> {
                // In the "atv" flavor, this preference is always shown and "settings" below
                // is always hidden.
                preference.isVisible = !(BuildConfig.FLAVOR_mode == "launcher")
            }
            "settings" -> {
                preference.isVisible = BuildConfig.FLAVOR_mode == "launcher"
            }
            else -> Unit
        }
    }

    /**
     * Matches on the displayed title against localized strings, so a title must equal one of these
     * resources exactly. A preference whose title matches none of them does nothing.
     */
    override fun onPreferenceClick(preference: Preference) {
        when (preference.title) {
            getString(R.string.date_and_time) -> startAction(ACTION_DATE_SETTINGS, PACKAGE_TV_SETTINGS)
            getString(R.string.reset_to_default_settings_title) -> {
                Preferences.reset(this)
                toast(R.string.reset_complete)
            }
            getString(R.string.reset_user_credentials) -> {
                // Logging out is destructive, so it asks for confirmation first; "no" just closes
                // the dialog.
                AlertDialog.Builder(this)
                    .setMessage(R.string.logout_confirm)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        async {
                            // The account is removed before any local data is cleared. If removal
                            // fails, `onError` shows the message and the resets below are skipped.
                            await { TokenUtil.removeAccount() }

                            Preferences.reset(this@PreferencesActivity)
                            UserContent.reset(this@PreferencesActivity)

                            // Runs after both resets, so the restarted activity starts from the
                            // cleared preferences and user content.
                            ActivityUtil.restart(this@PreferencesActivity)
                        }.onError { toast(it.findMessage()) }
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
            }
            getString(R.string.reset_user_content) -> {
                UserContent.reset(this)
                toast(R.string.reset_complete)
            }
            getString(R.string.screen) -> startAction(ACTION_DISPLAY_SETTINGS, PACKAGE_TV_SETTINGS)
            getString(R.string.settings) -> startAction(ACTION_SETTINGS, PACKAGE_TV_SETTINGS)
            getString(R.string.network) -> startAction(ACTION_WIFI_SETTINGS, PACKAGE_TV_SETTINGS)
            getString(R.string.about) -> AboutActivity.start(this)
        }
    }

    override fun onDestroy() {
        // Disposed before `super.onDestroy()` so the preference-visibility callback stops firing
        // once the activity is torn down.
        subscriptions.dispose()
        super.onDestroy()
    }
}
