/*
 * Sends a D-pad down press through Instrumentation when run.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.app.Instrumentation
import android.view.KeyEvent

// Simulates a D-pad down key press
internal object MainMenuFragmentOnlinePressDpadDown : Runnable {
    override fun run() {
        val robot = Instrumentation()
        // This call is synchronous, and Instrumentation rejects it on the main application thread.
        robot.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN)
    }
}
