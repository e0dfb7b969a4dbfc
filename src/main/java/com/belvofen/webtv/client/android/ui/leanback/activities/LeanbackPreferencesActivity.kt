/*
 * Hosts a leanback settings screen built from an XML preference resource.
 * addPreferencesFromResource puts a SettingsFragment in the content view. That fragment opens a
 * PreferenceFragment for the top screen and for each nested screen, passing the resource id and a
 * root key through arguments. Each PreferenceFragment sits on the activity's stack while attached.
 * It reports its top-level preferences and its clicks to the activity's overridable hooks.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.leanback.preference.LeanbackPreferenceFragment
import androidx.leanback.preference.LeanbackSettingsFragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import java.util.Stack

@SuppressLint("Registered")
open class LeanbackPreferencesActivity : FragmentActivity() {

	/**
	 * If this is set before the fragments create their preferences, values go to the shared
	 * preferences file of this name in private mode. Otherwise the manager's default file is used.
	 */
	private var preferenceName: String? = null
	private val fragments = Stack<PreferenceFragment>()

	class SettingsFragment : LeanbackSettingsFragment() {

		override fun onPreferenceStartInitialScreen() {
			startPreferenceFragment(buildPreferenceFragment(
					arguments.getInt("prefResId"),
					arguments.getString("root", null)))
		}

		// Returning false leaves fragment-based preferences unhandled here.
		override fun onPreferenceStartFragment(
				caller: androidx.preference.PreferenceFragment?,
				pref: Preference?): Boolean = false

		override fun onPreferenceStartScreen(
				caller: androidx.preference.PreferenceFragment?,
				pref: PreferenceScreen): Boolean {
			// A nested screen reopens the same resource, rooted at the key of the tapped screen.
			val fragment = buildPreferenceFragment(
					arguments.getInt("prefResId"),
					pref.key)
			startPreferenceFragment(fragment)
			return true
		}

		private fun buildPreferenceFragment(prefResId: Int, root: String?): PreferenceFragment =
				PreferenceFragment().apply {
					arguments = Bundle().apply {
						putString("root", root)
						putInt("prefResId", prefResId)
					}
				}
	}

	class PreferenceFragment : LeanbackPreferenceFragment() {

		private val baseActivity: LeanbackPreferencesActivity
			get() = activity as LeanbackPreferencesActivity

		override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
			baseActivity.preferenceName?.let {
				preferenceManager.sharedPreferencesName = it
				preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE
			}
			val root = arguments.getString("root", null)
			val prefResId = arguments.getInt("prefResId")
			// A null root inflates the whole resource. Otherwise only the subtree under that key
			// is shown.
			if (root == null) {
				addPreferencesFromResource(prefResId)
			} else {
				setPreferencesFromResource(prefResId, root)
			}
			preferenceManager.preferenceScreen.let {
				// Only direct children of the screen are reported, not preferences inside nested
				// groups.
				for (i in 0 until it.preferenceCount) {
					baseActivity.onPreferenceCreated(it.getPreference(i))
				}
			}
		}

		override fun onPreferenceTreeClick(preference: Preference): Boolean {
			baseActivity.onPreferenceClick(preference)
			return super.onPreferenceTreeClick(preference)
		}

		override fun onAttach(context: Context?) {
			baseActivity.fragments.push(this)
			super.onAttach(context)
		}

		override fun onDetach() {
			// The guard stops a detach with an empty stack from throwing EmptyStackException.
			if (!baseActivity.fragments.empty()) {
				baseActivity.fragments.pop()
			}
			super.onDetach()
		}
	}

	fun addPreferencesFromResource(xmlResId: Int) {
		val fragment = SettingsFragment()
		fragment.arguments = Bundle().apply {
			putInt("prefResId", xmlResId)
			putString("root", intent.getStringExtra("root"))
		}
		fragmentManager.beginTransaction()
				.replace(android.R.id.content, fragment)
				.commit()
	}

	open fun onPreferenceCreated(preference: Preference) {
	}

	open fun onPreferenceClick(preference: Preference) {
	}

	fun setPreferenceName(name: String) {
		preferenceName = name
	}
}
