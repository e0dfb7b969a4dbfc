package com.belvofen.webtv.client.android.ui.leanback.activities

import androidx.leanback.app.BrowseSupportFragment
import androidx.fragment.app.Fragment

internal class BrowseFragmentInitializer(
    private val activity: BaseBrowseActivity
) : () -> BrowseSupportFragment {
    /**
     * Builds the fragment by class name, so it needs a public no-argument constructor.
     */
    override fun invoke() = Fragment.instantiate(
        activity,
        BaseBrowseActivity.CustomBrowseFragment::class.java.name
    ) as BrowseSupportFragment
}
