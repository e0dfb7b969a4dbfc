/*
 * Restores focus to the fragment's last selected view, doing nothing when none is recorded.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

class MainMenuFragmentOnlineRequestFocus(private val online: MainMenuFragmentOnline) : Runnable {
    override fun run() {
        val view = online.lastSelectedView
        view?.requestFocus()
    }
}
