/*
 * Shows a settings screen for one channel. start puts the channel id into the intent, and onCreate
 * names the preference store from that id before loading the channel preference XML. Clicking the
 * entry whose title equals the global settings string opens the general preferences screen with
 * "tv_playback_ui".
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.tv

import android.content.Context
import android.os.Bundle
import androidx.preference.Preference
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.ui.leanback.activities.LeanbackPreferencesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.PreferencesActivity
import com.belvofen.webtv.client.android.ui.util.ActivityUtil

class ChannelPreferencesActivity : LeanbackPreferencesActivity() {
    companion object {
        fun start(context: Context, channelId: String) {
            ActivityUtil.on(context, ChannelPreferencesActivity::class)
                    .putArgs("channelId", channelId)
                    .start()
        }
    }

    /**
     * Read from the intent on each access. It is null when the activity was started without the
     * extra, and that null goes on to getPreferenceName unchanged.
     */
    private val channelId
        get() = intent.getStringExtra("channelId")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setPreferenceName(Preferences.ChannelPreferences.getPreferenceName(channelId))

        addPreferencesFromResource(R.xml.channel_preferences)
    }

    override fun onPreferenceClick(preference: Preference) {
        // Matched by displayed title, not by key, so changing the global_settings string changes
        // which entry opens the global screen.
        if (preference.title == getString(R.string.global_settings)) {
            PreferencesActivity.start(this, "tv_playback_ui")
        }
    }
}
