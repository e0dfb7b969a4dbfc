/*
 * Handles the dialog's positive button by starting the product activation wizard.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.content.DialogInterface

import com.belvofen.webtv.client.android.ui.leanback.activities.ProductActivationWizardActivity

class NoActiveSubscriptionsClickListener(private val callback: NoActiveSubscriptionsDialogFactory) : DialogInterface.OnClickListener {
    /**
     * context!! throws if the fragment has no context; the lambda given to start invalidates the
     * fragment's data.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = ProductActivationWizardActivity.start(callback.fragment.context!!) {
        callback.fragment.invalidateData()
    }
}
