/*
 * Shows a single reused toast with the music stream volume as a progress bar and an icon for mute,
 * volume down or volume up. The companion keeps the live toast and the last seen volume across
 * calls. Cancelling the toast drops the cached instance so the next call builds a fresh one.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import android.media.AudioManager
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.belvofen.webtv.client.android.R

class VolumeToast private constructor(context: Context) : Toast(context) {

	companion object {
		private var prevToast: VolumeToast? = null
		var prevVolume = -1

		fun show(context: Context) {
			val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
			// prevVolume starts at -1, so the first call seeds it with the current volume and
			// shows the up icon unless the volume is 0.
			if (prevVolume < 0) {
				prevVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
			}
			// Reuses the cached toast when one exists; otherwise it creates one and caches it.
			val toast: VolumeToast = prevToast ?: VolumeToast(context).also { prevToast = it }
			toast.view!!.findViewById<ProgressBar>(R.id.volumeProgress)!!.max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
			val volume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
			toast.view!!.findViewById<ProgressBar>(R.id.volumeProgress)!!.progress = volume
			toast.view!!.findViewById<ImageView>(R.id.volumeIcon)!!.setImageResource(
				if (volume == 0) {
					R.drawable.ic_volume_mute_white
				} else if (prevVolume > volume) {
					R.drawable.ic_volume_down_white
				} else {
					R.drawable.ic_volume_up_white
				}
			)
			prevVolume = volume

			toast.show()
		}
	}

	init {
		this.view = LayoutInflater.from(context).inflate(R.layout.view_progress_toast, null, false)
		setGravity(Gravity.TOP or Gravity.CENTER, 0, context.resources.getDimensionPixelSize(R.dimen.custom_toast_offset))
		duration = LENGTH_LONG
	}

	override fun cancel() {
		super.cancel()
		// Clearing the cache makes the next show() inflate a new toast instead of reusing a
		// cancelled one.
		prevToast = null
	}
}
