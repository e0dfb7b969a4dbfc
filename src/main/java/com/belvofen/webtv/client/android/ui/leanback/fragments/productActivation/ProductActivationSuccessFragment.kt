/*
 * Success screen that replaces the guided-step layout with its own view and plays the check GIF
 * after a short pause.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments.productActivation

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvofen.webtv.client.android.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class ProductActivationSuccessFragment : GuidedStepSupportFragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_product_activation_success, container, false).apply {
			val gif = GifDrawable.createFromResource(this@ProductActivationSuccessFragment.resources, R.drawable.check)
			// Stopped right away so the animation starts from postDelayed, 500 ms after the view
			// is created, rather than on load; a null drawable means no animation.
			gif?.stop()
			findViewById<GifImageView>(R.id.gifView).setImageDrawable(gif)
			findViewById<GifImageView>(R.id.gifView).apply { postDelayed({ gif?.start() }, 500L) }
		}
	}
}
