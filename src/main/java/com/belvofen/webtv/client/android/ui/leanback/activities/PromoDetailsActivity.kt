/*
 * Shows the details screen for a single Promo. start() puts the promo into the launch intent under
 * the "promo" key. When it gets both a view and an Activity context, it also adds a shared-element
 * transition named "promo_poster". onCreate reads the promo back and shows a PromoDetailsFragment
 * as the whole window content.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import android.view.View

import com.belvofen.webtv.client.android.ui.leanback.fragments.PromoDetailsFragment
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.api.entities.promo.Promo

class PromoDetailsActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Holds back the enter transition, so a shared-element animation can wait for the
        // fragment's layout; it stays paused until startPostponedEnterTransition is called for
        // this activity.
        ActivityCompat.postponeEnterTransition(this)

        // The cast throws if the extra is missing or is not a Promo; the key must match the one
        // start() passes to putArgs.
        val promo = intent.getSerializableExtra("promo") as Promo
        val fragment = PromoDetailsFragment.create(this, promo)

        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit()
    }

    companion object {
        fun start(context: Context, promo: Promo, view: View? = null) {
            // A scene transition needs both an Activity and a shared view; otherwise the options
            // stay null and the screen opens without the shared animation.
            val startOptions = if (view != null && context is Activity) {
                ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, "promo_poster")
            } else null

            ActivityUtil
                .on(context, PromoDetailsActivity::class)
                .setOptions(startOptions?.toBundle())
                .putArgs("promo", promo)
                .start()
        }
    }
}
