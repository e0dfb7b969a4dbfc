/*
 * Runnable that refocuses lastSelectedView of the fragment held by its outer RestorePosition
 * runnable.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

internal class MainMenuFragmentOnlineRestorePositionFocus(private val outer: MainMenuFragmentOnlineRestorePosition) : Runnable {
    override fun run() {
        outer.outer.lastSelectedView?.requestFocus()
    }
}
