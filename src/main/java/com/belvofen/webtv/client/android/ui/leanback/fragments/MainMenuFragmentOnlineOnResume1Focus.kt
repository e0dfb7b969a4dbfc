package com.belvofen.webtv.client.android.ui.leanback.fragments

internal class MainMenuFragmentOnlineOnResume1Focus(private val outer: MainMenuFragmentOnlineOnResume1) : Runnable {
    override fun run() {
        // Does nothing when no view has been selected yet.
        outer.outer.lastSelectedView?.requestFocus()
    }
}
