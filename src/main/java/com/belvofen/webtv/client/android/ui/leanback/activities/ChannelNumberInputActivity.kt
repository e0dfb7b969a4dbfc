/*
 * Shows a channel number typed on the remote and switches to that channel once input stops. The
 * first digit comes from the key code passed to start. Later digit keys append to the on-screen
 * text and restart a 3-second timer on the main-thread handler, while Enter or D-pad center
 * switches at once. SwitchToChannelAction reads the number back from the TextView, which is the
 * only place it is stored.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async

class ChannelNumberInputActivity : Activity() {

    companion object {
        /**
         * The raw key code is passed through unchanged, and onCreate turns it into the first
         * digit.
         */
        fun start(context: Context, keyCode: Int) = ActivityUtil.on(context, ChannelNumberInputActivity::class)
            .putArgs("code", keyCode)
            .start()
    }

    private val code: Int
        get() = intent.getIntExtra("code", 0)

    private val handler = Handler(Looper.getMainLooper())
    private val switchToChannelAction = SwitchToChannelAction(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_number_input)
        // Digit key codes are consecutive, so subtracting KEYCODE_0 gives the digit: KEYCODE_7
        // shows "7".
        findViewById<TextView>(R.id.text).text = (code - KeyEvent.KEYCODE_0).toString()
        handler.removeCallbacks(switchToChannelAction)
        // If no further key arrives within 3000 ms, the lookup runs with the single digit shown.
        handler.postDelayed(switchToChannelAction, 3000)
    }

    override fun onDestroy() {
        // Removing the pending action stops it from running against a finished activity.
        handler.removeCallbacks(switchToChannelAction)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back cancels the pending switch, so leaving this screen does not still change the
        // channel.
        handler.removeCallbacks(switchToChannelAction)
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
            // The timer is cancelled first so the action does not run a second time after this
            // manual run.
            handler.removeCallbacks(switchToChannelAction)
            switchToChannelAction.run()
            true
        }
        in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
            handler.removeCallbacks(switchToChannelAction)
            // Each digit restarts the 3-second wait, so the switch happens 3 s after the last key.
            handler.postDelayed(switchToChannelAction, 3000)
            var text = findViewById<TextView>(R.id.text).text.toString()
            // Example: keys 1, 2, 3, 4, 5 build "12345", which is trimmed below to "2345".
            text += (keyCode - KeyEvent.KEYCODE_0).toString()
            // Only the last four entered digits are kept
            if (text.length > 4) text = text.substring(text.length - 4)
            findViewById<TextView>(R.id.text).text = text
            true
        }
        else -> super.onKeyDown(keyCode, event)
    }


    /**
     * One instance is created per activity and reused for every post and removal, which is why
     * removeCallbacks can find the pending one.
     */
    private class SwitchToChannelAction(private val activity: ChannelNumberInputActivity) : Runnable {

        override fun run() {
            activity.async {
                // The number is parsed from the displayed text when the action runs. Text that is
                // not a valid integer yields null and matches no channel.
                val channel = await {
                    TvRepository.channels
                        .firstOrNull { it.number == activity.findViewById<TextView>(R.id.text).text.toString().toIntOrNull() }
                }
                if (channel == null) {
                    activity.toast(R.string.wrong_channel_number)
                } else {
                    TvChannelPlaybackActivity.start(activity, channel)
                }
                // The activity closes whether or not a channel was found.
                activity.finish()
            }
        }
    }
}
