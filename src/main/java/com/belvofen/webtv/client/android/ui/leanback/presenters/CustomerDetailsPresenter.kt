/*
 * Shows a customer's account details. Creating the view holder also resizes the details_frame in
 * the parent's root view to the details_height dimension, so that root must contain such a view at
 * that moment. Binding fills the name, phone, email, address and billing address fields, and hides
 * email and phone when they have nothing to show.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.annotation.SuppressLint
import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.api.entities.customer.Customer

class CustomerDetailsPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.view_account_details, parent, false)
            .let { view ->
                // Fix the details frame to its collapsed height
                (view to parent.rootView.findViewById<View>(R.id.details_frame)).let {
                    val context = parent.context
                    val height = context
                        .resources
                        .getDimensionPixelSize(R.dimen.details_height)

                    // A frame without layout params gets new ones that fill the parent's width.
                    val detailsParams = (it.second.layoutParams ?: ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                    ))

                    // Set even on existing params, because their height may differ.
                    detailsParams.height = height
                    // Assigning the params back makes the frame lay out again at the new height.
                    it.second.layoutParams = detailsParams
                }

                view
            }
            .run(::ViewHolder)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // Any item that is not a Customer sets every field to null.
        val customer = item as? Customer
        viewHolder.view.context.let { context ->
            viewHolder.view.findViewById<TextView>(R.id.name).text = customer?.fullName
            // Each phone goes on its own line, so two numbers give two lines.
            viewHolder.view.findViewById<TextView>(R.id.phone).text = customer?.phones?.joinToString(separator = "\n")
            viewHolder.view.findViewById<TextView>(R.id.email).text = customer?.email
            viewHolder.view.findViewById<TextView>(R.id.address).text = customer?.address?.formattedAddress
            viewHolder.view.findViewById<TextView>(R.id.billingAddress).text =
                customer?.billingAddress?.formattedAddress

            // Email is hidden when null, empty or only whitespace; the address fields stay visible
            // even when empty.
            viewHolder.view.findViewById<TextView>(R.id.email).visibility =
                if (!customer?.email.isNullOrBlank()) View.VISIBLE else View.GONE

            // Shown only when the phone list exists and has at least one entry.
            viewHolder.view.findViewById<TextView>(R.id.phone).visibility =
                if (customer?.phones?.isNotEmpty() == true) View.VISIBLE else View.GONE
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
