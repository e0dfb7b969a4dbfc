/*
 * Extends the leanback video fragment so that one optional callback learns whether the controls
 * overlay was shown (true) or hidden (false), after the superclass has run its own show or hide
 * logic.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import androidx.leanback.app.VideoSupportFragment

class VideoAwareFragment : VideoSupportFragment() {

    private var onControlsVisibilityChangeListener: (visible: Boolean) -> Unit = {}

    override fun showControlsOverlay(runAnimation: Boolean) {
        super.showControlsOverlay(runAnimation)
        onControlsVisibilityChangeListener(true)
    }

    override fun hideControlsOverlay(runAnimation: Boolean) {
        super.hideControlsOverlay(runAnimation)
        onControlsVisibilityChangeListener(false)
    }

    fun setOnControlsVisibilityChangeListener(onControlsVisibilityChangeListener: ((visible: Boolean) -> Unit)?) {
        // Passing null resets the listener to a no-op, so the overlay hooks can call it without a
        // null check.
        this.onControlsVisibilityChangeListener = onControlsVisibilityChangeListener ?: {}
    }
}
