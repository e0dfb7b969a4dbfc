/*
 * Shows pictures full screen. The list and the start index travel as intent extras, and onCreate
 * draws the starting picture. Left and right D-pad presses then step an iterator built over the
 * list and load the previous or next picture as the background.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.util.cycleIterator
import com.belvofen.webtv.client.api.entities.common.Picture
import java.util.ArrayList

class ImageViewerActivity : BaseActivity() {

	companion object {

		fun start(context: Context, pictures: Collection<Picture>, index: Int = 0) =
				ActivityUtil.on(context, ImageViewerActivity::class)
						.putArgs("index" , index)
						.putArgs("pictures" , ArrayList(pictures))
						.start()
	}

	private lateinit var iterator: ListIterator<Picture>

	/**
	 * Read back from the intent on every access. start() stores the list as an ArrayList so it can
	 * pass through the Serializable extra.
	 */
	private val pictures: List<Picture>
		get() = intent.getSerializableExtra("pictures") as List<Picture>

	private val index: Int
		get() = intent.getIntExtra("index", 0)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		iterator = pictures.cycleIterator(index)
		loadBackground(pictures[index].path)
	}

	private fun moveToNext() {
		loadBackground(iterator.next().path)
	}

	private fun moveToPrevious() {
		loadBackground(iterator.previous().path)
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = when (keyCode) {
		KeyEvent.KEYCODE_DPAD_LEFT -> true.also { moveToPrevious() }
		KeyEvent.KEYCODE_DPAD_RIGHT -> true.also { moveToNext() }
		else -> super.onKeyDown(keyCode, event)
	}
}
