/*
 * Shows an activation failure. The error and the entered code arrive as fragment arguments from
 * create. The error feeds a BehaviorSubject that the guidance view binds to show its message. The
 * actions offer an editable retry field prefilled with the old code, plus a back button, and this
 * class's click override handles only the back action.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments.productActivation

import android.os.Bundle
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.util.bind
import com.belvofen.webtv.client.android.util.findMessage
import io.reactivex.subjects.BehaviorSubject

class ProductActivationErrorFragment : ProductActivationBaseStepFragment() {
	/**
	 * Lazy, so arguments are read on first use; it falls back to EmptyException because
	 * createDefault needs a non-null value.
	 */
	val error: BehaviorSubject<Throwable> by lazy {
		val e = arguments?.getSerializable(ARG_ERROR) as Throwable?
		BehaviorSubject.createDefault(e ?: EmptyException)
	}

	private val code: String?
		get() = arguments?.getString(ARG_CODE)

	override fun onCreateGuidanceStylist() = object : GuidanceStylist() {
		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, guidance: Guidance?):
			View = inflater.inflate(R.layout.fragment_product_activation_error, container, false).apply {
				// The bind lambda sets the text from the Throwable's findMessage.
				findViewById<TextView>(R.id.errorText).bind(error) {
					text = it.findMessage()
				}
			}
	}

	override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
		actions.addAll(listOf(
			GuidedAction.Builder(context)
				.id(ACTION_CODE_INPUT)
				.title(R.string.try_again)
				.description(R.string.re_enter_your_code_and_try_again)
				.editable(true)
				.editTitle(code)
				.editDescription(R.string.enter_activation_code)
				.build(),
			GuidedAction.Builder(context)
				.id(ACTION_BACK)
				.title(R.string.back)
				.build()
		))
	}

	override fun onGuidedActionClicked(action: GuidedAction?) {
		when (action?.id) {
			ACTION_BACK -> activity?.onBackPressed()
		}
	}

	object EmptyException : Exception()

	companion object {
		private const val ARG_CODE = "code"
		private const val ARG_ERROR = "error"

		/**
		 * Stores the error as a Serializable, which every Throwable is, and the code as a nullable
		 * string; the error and code properties read them back.
		 */
		fun create(error: Throwable, code: String?) = ProductActivationErrorFragment().apply {
			arguments = Bundle().apply {
				putSerializable(ARG_ERROR, error)
				putString(ARG_CODE, code)
			}
		}
	}
}
