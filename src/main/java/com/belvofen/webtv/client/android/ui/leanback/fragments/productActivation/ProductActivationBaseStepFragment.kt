/*
 * Runs the product activation step of a leanback guided wizard. Editing and confirming the code
 * input action starts activation asynchronously, and the action is flagged in loadingMap while its
 * row is refreshed. Success pushes a success step, and failure pushes or feeds an error step;
 * either way the row is then restored. The actions stylist reads loadingMap on every bind to show
 * a progress bar and disable input. It also shapes the code field from the voucher mask held in
 * configuration.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments.productActivation

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedActionsStylist
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.ConfigRepository
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.ui.leanback.util.MaskWatcher
import com.belvofen.webtv.client.android.util.async
import java.util.HashMap
import java.util.concurrent.atomic.AtomicLong

open class ProductActivationBaseStepFragment : GuidedStepSupportFragment() {

    companion object {
        /**
         * One counter feeds all three ids, so they are distinct: 1, 2 and 3 in declaration order.
         */
        private val ID_GENERATOR = AtomicLong()
        val ACTION_CODE_INPUT = ID_GENERATOR.incrementAndGet()
        val ACTION_BACK = ID_GENERATOR.incrementAndGet()
        val ACTION_HOW_TO_GET_CODE = ID_GENERATOR.incrementAndGet()
    }

    override fun onProvideTheme() = R.style.AppTheme_TV_Wizard

    override fun onGuidedActionEditedAndProceed(action: GuidedAction?): Long {
        when (action?.id) {
            ACTION_CODE_INPUT -> {
                // The row index and the original description are captured before the async work so
                // the row can be refreshed and restored afterwards.
                val i = actions.indexOf(action)
                val oldText = action.description

                async(this) {
                    // The flag is set before notifyActionChanged so the rebind in the stylist sees
                    // it and shows the progress bar with the input disabled.
                    loadingMap[action.id] = true
                    action.description = getString(R.string.activation_in_progress_please_wait)
                    notifyActionChanged(i)

                    await { CustomerRepository.activateProduct(action.editTitle.toString()) }

                    GuidedStepSupportFragment.add(fragmentManager, ProductActivationSuccessFragment())
                }.onError {
                    // If the fragment is detached by the time activation fails, the error is
                    // dropped.
                    val activity = activity ?: return@onError
                    val fm = activity.supportFragmentManager ?: return@onError
                    val currentFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm)
                    // An error step already on screen receives the new error through its stream
                    // instead of a second error step being stacked on top.
                    if (currentFragment is ProductActivationErrorFragment) {
                        currentFragment.error.onNext(it)
                    } else {
                        GuidedStepSupportFragment.add(fragmentManager, ProductActivationErrorFragment.create(it, action.editTitle?.toString()))
                    }
                }.`finally` {
                    // This runs after both success and failure, clearing the loading flag and
                    // putting back the description saved before activation.
                    loadingMap[action.id] = false
                    action.description = oldText
                    notifyActionChanged(i)
                }
            }
        }

        // Stay on the current step; navigation happens once activation finishes
        return GuidedAction.ACTION_ID_CURRENT
    }

    /**
     * Open so onCreateActionsStylist can extend it with the loading display.
     */
    open class CodeInputGuidedActionsStylist : GuidedActionsStylist() {

        override fun onProvideItemLayoutId(): Int {
            return R.layout.lb_guidedactions_item_progress
        }

        override fun onBindViewHolder(vh: ViewHolder?, action: GuidedAction?) {
            super.onBindViewHolder(vh, action)

            val viewHolder = vh ?: return
            val action = viewHolder.action ?: return

            if (action.id == ACTION_CODE_INPUT) {
                async(this) {
                    val voucherConfig = await { ConfigRepository.config }.voucher
                    val mask = voucherConfig.activation.mask

                    viewHolder.editableTitleView.setAllCaps(true)
                    viewHolder.editableTitleView.hint = mask
                    // The input is capped at the mask's length; a nine-character mask allows at
                    // most nine characters.
                    viewHolder.editableTitleView.filters = arrayOf(InputFilter.LengthFilter(mask.length))
                    // The mask must be non-empty; mask[0] throws otherwise. It watches the view
                    // only while the code is edited (onEditingModeChange).
                    viewHolder.editableTitleView.tag = MaskWatcher(mask, mask[0])
                    viewHolder.editableTitleView.setOnFocusChangeListener { view, focused ->
                        if (focused) {
                            val editText = view as EditText
                            // Focus places the caret after any existing text so typing continues
                            // the code.
                            editText.setSelection(editText.text.length)
                        }
                    }
                }
            }
        }

        // The same view shows the action's title outside editing, which the mask must leave as is.
        override fun onEditingModeChange(vh: ViewHolder?, editing: Boolean, withTransition: Boolean) {
            val title = vh?.editableTitleView
            val maskWatcher = title?.tag as? MaskWatcher
            // Removing before super and adding after means any text super writes while switching
            // modes never passes through the watcher.
            if (!editing && maskWatcher != null) title.removeTextChangedListener(maskWatcher)
            super.onEditingModeChange(vh, editing, withTransition)
            if (editing && maskWatcher != null) title.addTextChangedListener(maskWatcher)
        }
    }

    /**
     * Keyed by action id; an action with no entry counts as not loading.
     */
    val loadingMap = HashMap<Long, Boolean>()

    override fun onCreateActionsStylist(): GuidedActionsStylist {
        // The anonymous subclass reads this fragment's loadingMap, so each rebind reflects the
        // current activation state.
        return object : CodeInputGuidedActionsStylist() {
            override fun onBindViewHolder(vh: ViewHolder?, action: GuidedAction?) {
                super.onBindViewHolder(vh, action)

                val progressBar = vh?.itemView?.findViewById<ProgressBar>(R.id.guidedactions_item_progress)
                val input = vh?.editableTitleView

                // A null action falls back to -1, which no entry uses, so it shows as not loading.
                val loading = loadingMap[action?.id ?: -1L] ?: false

                progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
                input?.isEnabled = !loading
            }
        }
    }
}
