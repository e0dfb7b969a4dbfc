/*
 * Reads app settings from the default SharedPreferences as RxJava Observables through
 * RxSharedPreferences. Each setting is exposed as a stream that has a key and a default. Two flags
 * are written directly through the SharedPreferences editor, and their observable counterparts
 * then report the change. Per-channel settings live in separate files and are cached by channel
 * id. The outer instance is shared through a weak reference.
 */
package com.belvofen.webtv.client.android.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.belvofen.webtv.client.android.R
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Observable
import java.lang.ref.WeakReference

/**
 * The constructor is private. Instances come from Preferences[context], which hands back the
 * cached instance while it is still reachable.
 */
@SuppressLint("CheckResult")
class Preferences private constructor(private val context: Context) {
    /**
     * The default SharedPreferences file is used, the same file that reset() clears.
     */
    private val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    private val rxPrefs: RxSharedPreferences = RxSharedPreferences.create(sharedPref)

    /**
     * Each observable emits the stored value, or the default when the key is absent, and then
     * emits again whenever that key changes.
     */
    val askForConfirm: Observable<Boolean> = rxPrefs.getBoolean("ask_for_confirm", true).asObservable()

    /**
     * The timeouts default to 1000, 100 and 7000 when no value is stored.
     */
    val channelSwitchingTimeout: Observable<Long> = rxPrefs.getLong("channel_switching_timeout", 1000L).asObservable()

    val channelZappingTimeout: Observable<Long> = rxPrefs.getLong("channel_zapping_timeout", 100L).asObservable()

    val hideUiTimeout: Observable<Long> = rxPrefs.getLong("hide_ui_timeout", 7000L).asObservable()

    val displayCurrentChannelGroup: Observable<Boolean> = rxPrefs.getBoolean("display_current_channel_group", true).asObservable()

    val displayRecentChannels: Observable<Boolean> = rxPrefs.getBoolean("display_recent_channels", true).asObservable()

    val displayRelatedChannels: Observable<Boolean> = rxPrefs.getBoolean("display_related_channels", true).asObservable()

    val displayFavoriteChannels: Observable<Boolean> = rxPrefs.getBoolean("display_favorite_channels", true).asObservable()

    val aspectRatio: Observable<Float> = rxPrefs.getFloat("aspect_ratio", 1.7777778f).asObservable()

    /**
     * The default endpoint comes from a string resource. It is resolved once, when this instance
     * is built.
     */
    val endpointUrl: Observable<String> = rxPrefs.getString("endpoint_url", context.getString(R.string.default_endpoint)).asObservable()

    val updaterUrl: Observable<String> = rxPrefs.getString("updater_url", "https://updater.example/").asObservable()

    val internetProbeUrl: Observable<String> = rxPrefs.getString("internet_probe_url", "http://clients3.google.com/generate_204").asObservable()

    val internetTestUrl: Observable<String> = rxPrefs.getString("internet_test_url", "https://www.google.com").asObservable()

    val storeApkUrl: Observable<String> = rxPrefs.getString("store_apk_url", "https://static.cdn.example/apk/Miscellaneous/AptoideTV.apk").asObservable()

    /**
     * apply() writes asynchronously. isAppStarted subscribers still see the new value, because the
     * observable tracks key changes.
     */
    fun setAppStarted(started: Boolean) {
        sharedPref.edit().putBoolean("is_app_started", started).apply()
    }

    /**
     * No default is passed here, so the library's own boolean default applies while the key is
     * unset.
     */
    val isDevToolsAvailable: Observable<Boolean> = rxPrefs.getBoolean("dev_tools_available").asObservable()

    val isAppStarted: Observable<Boolean> = rxPrefs.getBoolean("is_app_started").asObservable()

    fun getChannelPreferences(channelId: String): ChannelPreferences {
        return ChannelPreferences.get(context, channelId)
    }

    fun setDevToolsAvailable(isAvailable: Boolean) {
        sharedPref.edit().putBoolean("dev_tools_available", isAvailable).apply()
    }

    /**
     * Each channel stores its settings in its own private file named channelId + "_preferences".
     * For example, id "42" uses "42_preferences".
     */
    class ChannelPreferences private constructor(context: Context, channelId: String) {

        private val pref: RxSharedPreferences = RxSharedPreferences.create(
                context.getSharedPreferences(getPreferenceName(channelId), Context.MODE_PRIVATE))

        /**
         * The default is 0f when the channel has no stored ratio of its own.
         */
        val aspectRatio: Observable<Float> = pref.getFloat("aspect_ratio", 0f).asObservable()

        companion object {
            // Entries are never removed in this code, so each channel's instance stays cached for
            // the life of the process.
            private val channelPreferencesMap = HashMap<String, ChannelPreferences>()

            fun getPreferenceName(channelId: String): String {
                return channelId + "_preferences"
            }

            // The first call for an id creates and stores the instance. Later calls return that
            // same instance, even if a different context is passed.
            fun get(context: Context, channelId: String): ChannelPreferences {
                var value: ChannelPreferences? = channelPreferencesMap[channelId]
                if (value == null) {
                    value = ChannelPreferences(context, channelId)
                    channelPreferencesMap[channelId] = value
                }
                return value
            }
        }
    }

    companion object {
        /**
         * Only weakly held: when no caller keeps the Preferences instance, it can be collected,
         * and the next get builds a new one with the context passed then.
         */
        private var pref = WeakReference<Preferences?>(null)

        operator fun get(context: Context): Preferences {
            var preferences: Preferences? = pref.get()
            if (preferences == null) {
                preferences = Preferences(context)
                pref = WeakReference(preferences)
            }
            return preferences
        }

        /**
         * Only the default file is cleared. The per-channel files from ChannelPreferences stay
         * untouched.
         */
        fun reset(context: Context) {
            get(context).sharedPref.edit().clear().apply()
        }
    }
}
