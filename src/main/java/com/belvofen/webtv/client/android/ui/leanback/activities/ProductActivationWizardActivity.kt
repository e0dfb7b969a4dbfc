/*
 * Runs product activation as a guided-step wizard, with `ProductActivationFragment` as the root
 * step. That root step receives the activity's intent extras as its arguments. Once the current
 * step is `ProductActivationSuccessFragment`, a back press or any key press finishes the wizard
 * with `RESULT_OK`. The caller's callback fires only on that result.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import android.view.KeyEvent
import com.belvofen.webtv.client.android.ui.leanback.fragments.productActivation.ProductActivationFragment
import com.belvofen.webtv.client.android.ui.leanback.fragments.productActivation.ProductActivationSuccessFragment
import com.belvofen.webtv.client.android.ui.util.ActivityUtil

class ProductActivationWizardActivity : BaseActivity() {

    companion object {
        fun start(context: Context, onProductActivated: () -> Unit) {
            // Cancelling or finishing with any other result code leaves `onProductActivated`
            // uncalled.
            ActivityUtil.on(context, ProductActivationWizardActivity::class)
                .onResult { resultCode, _ ->
                    if (resultCode == Activity.RESULT_OK) {
                        onProductActivated.invoke()
                    }
                }
                .start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GuidedStepSupportFragment.addAsRoot(
            this,
            ProductActivationFragment().apply {
                arguments = intent.extras
            },
            android.R.id.content
        )
    }

    /**
     * Returns true and finishes with `RESULT_OK` only when the success step is current. Otherwise
     * it returns false and changes nothing.
     */
    private fun finishIfLastStep() : Boolean {
        return (GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(supportFragmentManager) is ProductActivationSuccessFragment)
            .also { lastStep ->
                if (lastStep) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
    }

    override fun onBackPressed() {
        if (!finishIfLastStep()) {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (!finishIfLastStep()) {
            super.onKeyDown(keyCode, event)
        } else {
            // The key is reported as not handled even though the wizard has already finished.
            false
        }
    }

}
