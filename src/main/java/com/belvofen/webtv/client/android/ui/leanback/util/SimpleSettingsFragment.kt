/*
 * Shows a leanback settings UI from one XML preference resource, whose id create() stores in the
 * arguments under "resId". The leanback framework first calls onPreferenceStartInitialScreen(),
 * which builds a PreferenceFragment for the whole resource. Opening a nested screen calls
 * onPreferenceStartScreen(), which builds another PreferenceFragment from the same resource,
 * rooted at that screen's key. Each child gets the listeners and the fragments stack as they are
 * when it is built. Each child pushes itself on attach and pops on detach, so the stack holds the
 * screens that are currently attached.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.XmlRes
import androidx.leanback.preference.LeanbackPreferenceFragment
import androidx.leanback.preference.LeanbackSettingsFragment
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import java.util.Stack

class SimpleSettingsFragment : LeanbackSettingsFragment() {
    /**
     * This same Stack instance is handed to every child screen built by this fragment.
     */
    private val fragments = Stack<PreferenceFragment>()
    private var onPreferenceClick = { preference: Preference -> }
    private var onCreated: PreferenceFragment.() -> Unit = { }

    companion object {
        /**
         * instantiate() sets the bundle as the fragment's arguments, which is where the initial
         * and nested screens read "resId" back.
         */
        fun create(context: Context, @XmlRes preferenceResId: Int): SimpleSettingsFragment {
            val extras = Bundle().apply {
                putInt("resId", preferenceResId)
            }
            return LeanbackSettingsFragment.instantiate(
                context,
                SimpleSettingsFragment::class.java.name,
                extras
            ) as SimpleSettingsFragment
        }

        /**
         * commit() is asynchronous, so the returned fragment is not yet attached when this
         * returns.
         */
        fun setAsRoot(
            activity: Activity,
            @IdRes layoutId: Int,
            @XmlRes preferenceResId: Int
        ): SimpleSettingsFragment {
            val settingsFragment = create(activity, preferenceResId)
            activity.fragmentManager
                .beginTransaction()
                .replace(layoutId, settingsFragment)
                .commit()
            return settingsFragment
        }
    }

    /**
     * The listener is copied into each child when the child is built, so call this before screens
     * are built or it will not reach them.
     */
    fun setOnPreferenceClickListener(onPreferenceClick: (Preference) -> Unit) {
        this.onPreferenceClick = onPreferenceClick
    }

    fun setOnCreatedListener(onCreated: PreferenceFragment.() -> Unit) {
        this.onCreated = onCreated
    }

    override fun onPreferenceStartInitialScreen() {
        // Bundle.getInt() returns 0 when the key is absent, so this stays null only when arguments
        // is null.
        var preferenceResId: Int? = null
        arguments?.also { it ->
            preferenceResId = it.getInt("resId")
        }
        preferenceResId?.also {
            startPreferenceFragment(buildPreferenceFragment(it, null))
        }
    }

    /**
     * Returning false leaves fragment-type preferences unhandled here.
     */
    override fun onPreferenceStartFragment(
        caller: androidx.preference.PreferenceFragment?,
        pref: Preference?
    ): Boolean = false

    override fun onPreferenceStartScreen(
        caller: androidx.preference.PreferenceFragment?,
        pref: PreferenceScreen?
    ): Boolean {
        var preferenceResId: Int? = null
        arguments?.also { it ->
            preferenceResId = it.getInt("resId")
        }
        preferenceResId?.also {
            // A null key passes a null root, which makes the child load the entire resource
            // instead of a sub-tree.
            startPreferenceFragment(buildPreferenceFragment(it, pref?.key))
            return true
        }
        return false
    }

    private fun buildPreferenceFragment(preferenceResId: Int, root: String?): PreferenceFragment =
        PreferenceFragment().apply {
            // The references are copied, not the contents, so all children share one stack and the
            // listeners set at this moment.
            fragments = this@SimpleSettingsFragment.fragments
            onPreferenceClick = this@SimpleSettingsFragment.onPreferenceClick
            onCreated = this@SimpleSettingsFragment.onCreated
            arguments = Bundle().apply {
                putInt("preferenceResource", preferenceResId)
                putString("root", root)
            }
        }

    class PreferenceFragment : LeanbackPreferenceFragment() {
        // Stack shared by all screens of one settings fragment, holding the attached ones
        internal var fragments = Stack<PreferenceFragment>()
        internal var onPreferenceClick = { preference: Preference -> }
        internal var onCreated: PreferenceFragment.() -> Unit = { }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // A null root loads the whole resource; otherwise only the preference screen with that
            // key is shown.
            val root = arguments?.getString("root", null)
            arguments?.getInt("preferenceResource")?.also {
                if (root == null) {
                    addPreferencesFromResource(it)
                } else {
                    setPreferencesFromResource(it, root)
                }
                // Runs after inflation so the callback can look up the preferences just added.
                onCreated(this)
            }
        }

        override fun onAttach(context: Context?) {
            super.onAttach(context)
            fragments.push(this)
        }

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            onPreferenceClick(preference)
            // The click listener runs first; the default handling still decides the return value.
            return super.onPreferenceTreeClick(preference)
        }

        override fun onDetach() {
            // The guard avoids an EmptyStackException. It pops the top entry rather than this
            // instance, which relies on screens detaching in reverse order of attaching.
            if (fragments.isNotEmpty()) {
                fragments.pop()
            }
            super.onDetach()
        }
    }
}
