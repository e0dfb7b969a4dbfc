/*
 * Runnable that refocuses outer's lastSelectedView; a null view leaves focus unchanged.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

internal class MainMenuFragmentOnlineFocusLastSelected(private val outer: MainMenuFragmentOnline) : Runnable {
    override fun run() {
        outer.lastSelectedView?.requestFocus()
    }
}
