package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.SeekBar

import java.util.concurrent.TimeUnit

/**
 * Seek bar whose key step grows while seek keys keep being pressed and drops back after a short
 * pause.
 */
class VideoProgressBar : SeekBar {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Minumum value difference to seek to it after key press
     */
    private val minDelta = TimeUnit.SECONDS.toMillis(15)

    /**
     * Max value difference to seek to it after key press
     */
    private val maxDelta = TimeUnit.MINUTES.toMillis(4)

    /**
     * Actual will be calculated automatically.
     * Correct at time range [[minDelta], [maxDelta]]
     */
    private var delta = minDelta

    /**
     * Check if [incrementDeltaAction] is posted to command handler
     */
    private var isIncrementActionPosted = false

    /**
     * Make sure [delta] is reset to [minDelta] in 250 msec after any key press
     */
    private val resetDeltaAction = Runnable {
        delta = minDelta
        removeCallbacks(incrementDeltaAction)
        isIncrementActionPosted = false
    }

    /**
     * Increment [delta] in [maxDelta] limit every 3 sec on key pressed
     */
    private val incrementDeltaAction: Runnable = object : Runnable {
        override fun run() {
            if (delta >= maxDelta) {
                delta = maxDelta
            } else {
                // Doubling from 15 s gives 30, 60, 120, 240 s; 240 s equals maxDelta exactly, so
                // the step never exceeds it.
                delta *= 2
            }
            // Reschedules only while still flagged; resetDeltaAction clears the flag and removes
            // the pending run.
            if (isIncrementActionPosted) postDelayed(this, 3000L)
        }
    }

    /**
     * Start [incrementDeltaAction] every 3 sec (once) and
     * also call [resetDeltaAction] every 250 msec to restart timer
     * @return increment value in msec
     */
    private fun getIncrementValue(): Int {
        val result = delta
        if (!isIncrementActionPosted) {
            postDelayed(incrementDeltaAction, 3000L)
            isIncrementActionPosted = true
        }
        // Each press pushes the reset 250 ms further, so presses closer together than that keep
        // the step growing.
        removeCallbacks(resetDeltaAction)
        postDelayed(resetDeltaAction, 250)
        return result.toInt()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_MEDIA_REWIND -> {
            // At the start the key is not consumed, so it passes on to other handlers.
            if (progress != 0) {
                keyProgressIncrement = getIncrementValue()
                // Media keys are passed on as D-pad keys so SeekBar steps them by
                // keyProgressIncrement.
                super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event)
            } else {
                false
            }
        }

        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
            if (progress < max) {
                keyProgressIncrement = getIncrementValue()
                super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event)
            } else {
                false
            }
        }

        // Returning false keeps SeekBar's own step for these keys from running.
        KeyEvent.KEYCODE_MINUS,
        KeyEvent.KEYCODE_EQUALS,
        KeyEvent.KEYCODE_PLUS -> false

        else -> super.onKeyDown(keyCode, event)
    }
}
