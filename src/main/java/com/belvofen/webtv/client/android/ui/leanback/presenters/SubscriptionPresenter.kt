/*
 * Shows a customer subscription as a card with the first product's poster and title and its start
 * and expiry dates. While the subscription is active, the card also shows a progress bar and the
 * time left. The focus listener is set once in onCreateViewHolder and ties the title's selected
 * state to focus. onBindViewHolder recomputes everything from the item and the current clock on
 * each bind.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.widget.Presenter

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.util.DateUtil
import com.belvofen.webtv.client.api.entities.customer.CustomerStatus
import com.belvofen.webtv.client.api.entities.customer.Subscription
import com.facebook.drawee.view.SimpleDraweeView

import java.text.SimpleDateFormat
import java.util.Locale

class SubscriptionPresenter : Presenter() {
    /**
     * One formatter per presenter, reused for both dates of every bound card.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_product_item, parent, false)
        view.setOnFocusChangeListener { v, hasFocus ->
            v.findViewById<TextView>(R.id.title).isSelected = hasFocus
        }
        return Presenter.ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val customerSubscription = item as? Subscription
        val context = viewHolder.view.context
        // A missing item or date falls back to 1 ms after the epoch.
        val start = customerSubscription?.created?.time ?: 1L
        val end = customerSubscription?.expires?.time ?: 1L
        val now = System.currentTimeMillis()
        viewHolder.view.findViewById<SimpleDraweeView>(R.id.poster)
            .setImageURI(customerSubscription?.products?.firstOrNull()?.productSpec?.posters?.firstOrNull()?.path)
        viewHolder.view.findViewById<TextView>(R.id.title).text =
            customerSubscription?.products?.firstOrNull()?.title
        viewHolder.view.findViewById<TextView>(R.id.activated).text = dateFormat.format(start)
        viewHolder.view.findViewById<TextView>(R.id.expires).text = dateFormat.format(end)
        // Any status other than ACTIVE, including a null item, counts as expired and hides the
        // progress bar and the time left.
        val expired = customerSubscription?.status != CustomerStatus.ACTIVE
        val total = end - start
        val used = end - now
        // Fraction of the period already elapsed. For example, start 0, end 100 days and now 25
        // days give used 75 days and progress 1 - 75/100 = 0.25, shown as 25 out of 100.
        val progress: Double = 1 - used.toDouble() / total
        viewHolder.view.findViewById<ProgressBar>(R.id.expirationProgress).apply {
            max = 100
            setProgress((progress * 100).toInt())
            visibility = if (expired) View.GONE else View.VISIBLE
        }
        val expirationStr = DateUtil.formatTime(context, end - now)
        viewHolder.view.findViewById<TextView>(R.id.timeLeft).apply {
            visibility = if (expired) View.GONE else View.VISIBLE
            text = expirationStr
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

}
