/*
 * Returns a random UUID string kept under udid in private preferences and cached in a volatile
 * field after the first read.
 */
package com.belvofen.webtv.client.android.util

import android.content.Context
import java.util.UUID

/**
 * The device id: made once and kept in the app's preferences, so it stays the same across restarts.
 */
object UniqueId {
    private const val PREFERENCES = "unique_id"
    private const val KEY = "udid"

    @Volatile
    private var id: String? = null

    fun get(context: Context): String = id ?: synchronized(this) {
        // The id is checked again under the lock, so two first callers in one process never create
        // two ids. commit writes it before the id is published.
        id ?: context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).let { preferences ->
            preferences.getString(KEY, null)
                    ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).commit() }
        }.also { id = it }
    }
}
