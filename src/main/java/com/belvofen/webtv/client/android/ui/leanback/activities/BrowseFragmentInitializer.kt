/*
 * Lazy source of BaseBrowseActivity's fragment: it returns the BrowseSupportFragment already in
 * R.id.content, or a new CustomBrowseFragment when there is none.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import androidx.leanback.app.BrowseSupportFragment
import androidx.fragment.app.Fragment
import com.belvofen.webtv.client.android.R

internal class BrowseFragmentInitializer(
    private val activity: BaseBrowseActivity
) : () -> BrowseSupportFragment {
    override fun invoke() = activity.supportFragmentManager.findFragmentById(R.id.content) as? BrowseSupportFragment ?: Fragment.instantiate(
        activity,
        BaseBrowseActivity.CustomBrowseFragment::class.java.name
    ) as BrowseSupportFragment
}
