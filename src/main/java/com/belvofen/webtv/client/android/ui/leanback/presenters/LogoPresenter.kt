/*
 * Supplies a custom layout for the logo in a leanback full-width details overview and lifts it
 * along the z axis by the lb_details_overview_z dimension.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R

class LogoPresenter : DetailsOverviewLogoPresenter() {
    override fun onCreateView(parent: ViewGroup?): View =
        LayoutInflater.from(parent?.context)
            .inflate(R.layout.lb_fullwidth_details_overview_logo_custom, parent, false)
            .apply {
                // The pixel size is converted to a float because translationZ is a floating-point
                // pixel value.
                ViewCompat.setTranslationZ(
                    this,
                    context.resources.getDimensionPixelSize(R.dimen.lb_details_overview_z).toFloat()
                )
            }
}
