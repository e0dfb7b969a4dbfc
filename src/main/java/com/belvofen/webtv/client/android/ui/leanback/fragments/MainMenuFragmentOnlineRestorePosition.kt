/*
 * Runnable that defers outer.restorePosition() until it is run.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

internal class MainMenuFragmentOnlineRestorePosition(val outer: MainMenuFragmentOnline) : Runnable {
    override fun run() {
        outer.restorePosition()
    }
}
