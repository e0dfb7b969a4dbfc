/*
 * Runnable that moves focus to the view it was constructed with.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.view.View

internal class MainMenuFragmentOnlineFocusFirstInRow(private val view: View) : Runnable {
    override fun run() {
        view.requestFocus()
    }
}
