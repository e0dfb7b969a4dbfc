/*
 * Opening activation step: a static guidance layout beside two actions. One is an editable field
 * for typing an activation code, the other a button that opens the instructions step. Clicks are
 * matched by action id, and this override handles only the instructions id.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments.productActivation

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.util.async

class ProductActivationFragment : ProductActivationBaseStepFragment() {
	override fun onCreateGuidanceStylist() = object : GuidanceStylist() {
		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, guidance: Guidance?):
			View = inflater.inflate(R.layout.fragment_product_activation_first_step, container, false)
	}

	override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
		actions.addAll(listOf(
			GuidedAction.Builder(context)
				.id(ACTION_CODE_INPUT)
				.title(R.string.i_have_a_code)
				.editTitle("")
				.editDescription(R.string.enter_activation_code)
				.editable(true)
				.description(R.string.activate_your_product_using_your_code)
				.build(),
			GuidedAction.Builder(context)
				.id(ACTION_HOW_TO_GET_CODE)
				.title(R.string.how_to_get_a_code)
				.editable(false)
				.description(R.string.learn_how_to_get_your_activation_code)
				.build()
		))
	}

	override fun onDestroy() {
		// Cancels jobs started through the async helper before the fragment is destroyed.
		async.cancelAll()
		super.onDestroy()
	}

	override fun onGuidedActionClicked(action: GuidedAction?) {
		when (action?.id) {
			// add pushes the instructions step onto the fragment manager, so Back returns here.
			ACTION_HOW_TO_GET_CODE -> GuidedStepSupportFragment.add(fragmentManager, ProductActivationInstructionsFragment())
		}
	}
}
