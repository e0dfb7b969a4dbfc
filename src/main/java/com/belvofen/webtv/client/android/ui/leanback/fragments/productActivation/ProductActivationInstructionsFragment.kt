/*
 * Instructions step explaining how to get an activation code. The guidance view is returned at
 * once and filled in later, once renewal info is loaded from CustomerRepository. The actions let
 * the user enter a code directly or go back.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments.productActivation

import android.os.Bundle
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.setQRCode

class ProductActivationInstructionsFragment : ProductActivationBaseStepFragment() {
	override fun onCreateGuidanceStylist() = object : GuidanceStylist() {
		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, guidance: Guidance?): View {
			val view = inflater.inflate(R.layout.fragment_product_activation_instructions, container, false)
			// The view is returned before the fetch finishes, so the contacts, site and QR code
			// stay empty until await yields the result.
			async {
				val renewalInfo = await { CustomerRepository.getRenewalInfo() }
				// One phone number per line; an empty list leaves the text blank.
				view.findViewById<TextView>(R.id.contacts).text = renewalInfo.phones.joinToString("\n")
				view.findViewById<TextView>(R.id.site).text = renewalInfo.link
				// The same link shown as text is encoded into the QR image.
				view.findViewById<ImageView>(R.id.qrCode).setQRCode(renewalInfo.link)
			}
			return view
		}
	}

	override fun onGuidedActionClicked(action: GuidedAction?) {
		when(action?.id) {
			ACTION_BACK -> activity?.onBackPressed()
		}
	}

	override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
		actions.addAll(listOf(
			GuidedAction.Builder(context)
				.id(ACTION_CODE_INPUT)
				.title(R.string.proceed)
				.editTitle("")
				.editDescription(R.string.enter_activation_code)
				.editable(true)
				.description(R.string.got_your_code_select_to_activate_now)
				.build(),
			GuidedAction.Builder(context)
				.id(ACTION_BACK)
				.title(R.string.back)
				.editable(false)
				.build()
		))
	}
}
