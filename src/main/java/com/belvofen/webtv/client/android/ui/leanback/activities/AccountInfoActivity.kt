/*
 * Shows the customer's account screen in a leanback TV UI: the activity hosts a details fragment
 * that loads the customer and their subscriptions in the background, then builds a list of rows.
 * The first row is a customer card drawn by a custom row presenter, followed by list rows of
 * active and, when there are any, inactive subscriptions. InfoPresenterSelector picks the
 * presenter for each row by its type. Both activation entry points (the card's button and the
 * placeholder item) open the activation wizard. When the wizard finishes, the fragment marks the
 * activity's result as OK and reloads, so the caller of start learns a subscription was added.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.graphics.ColorOverlayDimmer
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.data.DeviceRepository
import com.belvofen.webtv.client.android.ui.leanback.presenters.ActivateProductPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.customer.Customer
import com.belvofen.webtv.client.api.entities.customer.CustomerStatus

import java.text.SimpleDateFormat
import java.util.Locale

class AccountInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every onCreate, so after recreation any restored fragment is replaced by a fresh
        // one.
        supportFragmentManager.beginTransaction()
            .replace(
                android.R.id.content,
                AccountDetailsFragment()
            )
            .commit()
    }

    class InfoPresenterSelector : PresenterSelector() {

        /**
         * getPresenter indexes this array, so the card presenter must stay at 0 and the list
         * presenter at 1.
         */
        private val presenters = arrayOf<RowPresenter>(
            CustomerRowPresenter(),
            ListRowPresenter()
        )

        /**
         * The array's element type is RowPresenter, so only reading elements through this cast is
         * done here.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getPresenters(): Array<Presenter> = presenters as Array<Presenter>

        /**
         * Any other row type throws, so every element placed in the fragment's itemsAdapter must
         * be a CustomerRow or a ListRow.
         */
        override fun getPresenter(item: Any?): Presenter = when (item) {
            is CustomerRow -> presenters[0]
            is ListRow -> presenters[1]
            else -> throw IllegalArgumentException("Unsupported item $item")
        }
    }

    class CustomerRowPresenter : RowPresenter() {
        override fun createRowViewHolder(parent: ViewGroup): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.view_account_info_card,
                        parent,
                        false
                    )
            )
        }

        override fun onBindRowViewHolder(vh: ViewHolder, item: Any?) {
            super.onBindRowViewHolder(vh, item)

            val view = vh.view
            val context = view.context

            // A non-CustomerRow item yields null, leaving every field empty and the product count
            // treated as 0.
            val customerRow = item as? CustomerRow

            view.findViewById<TextView>(R.id.fullName).text = customerRow?.customer?.fullName

            // Passes the button's own view id, which the callback built in refresh matches against
            // R.id.activateProduct.
            view.findViewById<Button>(R.id.activateProduct).setOnClickListener {
                customerRow?.onItemClicked?.invoke(it.id)
            }

            // The pattern gives an unpadded day and a two-digit month, so day 5 of month 3 starts
            // "5/03/". A null creation date leaves the text empty.
            view.findViewById<TextView>(R.id.createdAt).text = customerRow?.customer?.created?.let {
                context.getString(
                    R.string.created_placeholder,
                    SimpleDateFormat("d/MM/yyyy", Locale.getDefault()).format(it)
                )
            }

            view.findViewById<TextView>(R.id.email).text = customerRow?.customer?.email
            view.findViewById<TextView>(R.id.email).visibility =
                if (customerRow?.customer?.email.isNullOrBlank()) View.GONE else View.VISIBLE

            view.findViewById<TextView>(R.id.phone).text =
                customerRow?.customer?.phones?.joinToString()
            // joinToString separates with ", ", so two phones show as "a, b"; an empty list joins
            // to "" and, like a null list, hides the field.
            view.findViewById<TextView>(R.id.phone).visibility =
                if (customerRow?.customer?.phones?.joinToString().isNullOrBlank()) View.GONE else View.VISIBLE

            view.findViewById<TextView>(R.id.address).text =
                customerRow?.customer?.address?.formattedAddress
            view.findViewById<TextView>(R.id.address).visibility =
                if (customerRow?.customer?.address?.formattedAddress.isNullOrBlank()) View.GONE else View.VISIBLE

            view.findViewById<TextView>(R.id.productsCount).text =
                customerRow?.productsCount?.toString()
            // The plural form is chosen from the active-product count, with 0 used when there is
            // no row.
            view.findViewById<TextView>(R.id.productsText).text = context.resources
                .getQuantityText(
                    R.plurals.active_products,
                    customerRow?.productsCount ?: 0
                )

            // On each bind the card is stretched to the full screen width reported by
            // DeviceRepository.
            val lp = view.layoutParams
            lp.width = DeviceRepository.screenSize.x
            view.layoutParams = lp
        }

        /**
         * The row's select level is turned into an alpha between the default dimmer's dimmed and
         * active values, so the overlay fades as the row gains focus.
         */
        override fun onSelectLevelChanged(vh: ViewHolder) {
            val view = vh.view
            val dimmer = ColorOverlayDimmer.createDefault(view.getContext())
            dimmer.setActiveLevel(vh.selectLevel)
            val overlayView = view.findViewById<FrameLayout>(R.id.overlayView)
            overlayView.alpha = dimmer.alphaFloat
        }
    }

    class AccountDetailsFragment : DetailsSupportFragment(),
        BaseOnItemViewClickedListener<Any> {

        /**
         * Both row adapters live as long as the fragment; refresh swaps their contents instead of
         * creating new adapters.
         */
        private val subscriptionsAdapter = ArrayObjectAdapter(ItemPresenterSelector)
        private val productHistoryAdapter = ArrayObjectAdapter(ItemPresenterSelector)

        private val itemsAdapter = ArrayObjectAdapter(InfoPresenterSelector())

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Enabled here so the show call inside refresh can display the bar.
            progressBarManager.enableProgressBar()

            adapter = itemsAdapter
            title = getString(R.string.account_details)

            onItemViewClickedListener = this

            refresh()
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // The progress bar is attached to the fragment's own root view.
            return super.onCreateView(inflater, container, savedInstanceState).also {
                progressBarManager.setRootView(it as ViewGroup)
            }
        }

        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Any?
        ) {
            // Only the activation placeholder reacts to clicks; subscription items do nothing
            // here.
            when (item) {
                ActivateProductPresenter.Item -> {
                    ProductActivationWizardActivity.start(context!!) {
                        // RESULT_OK lets the onResult callback in start run onSubscriptionAdded
                        // once this screen closes.
                        activity?.setResult(Activity.RESULT_OK)
                        refresh()
                    }
                }
            }
        }

        private fun refresh() {
            // The customer is fetched first, then the subscriptions; an exception in either skips
            // the rest and goes to onError.
            async {
                progressBarManager.show()

                val customer = await { CustomerRepository.customer }
                val subscriptions = await { CustomerRepository.getSubscriptions() }

                // The fragment may have been removed while waiting, and getString needs it
                // attached, so updates are skipped then.
                if (isAdded) {
                    // Subscriptions with any status other than ACTIVE or INACTIVE appear in
                    // neither row.
                    val activeSubscriptions =
                        subscriptions.filter { it.status == CustomerStatus.ACTIVE }
                    val inactiveSubscriptions =
                        subscriptions.filter { it.status == CustomerStatus.INACTIVE }

                    // With no active subscription, the row holds one placeholder item so the user
                    // can still start an activation.
                    subscriptionsAdapter.setElements(
                        if (activeSubscriptions.isEmpty()) {
                            listOf(ActivateProductPresenter.Item)
                        } else {
                            activeSubscriptions
                        }
                    )

                    productHistoryAdapter.setElements(
                        inactiveSubscriptions
                    )

                    // The count is the number of real active subscriptions, so the card shows 0
                    // even when the row holds only the placeholder.
                    val detailsRow = CustomerRow(
                        customer,
                        activeSubscriptions.size
                    ) {
                        when (it) {
                            R.id.activateProduct -> {
                                ProductActivationWizardActivity.start(context!!) {
                                    activity?.setResult(Activity.RESULT_OK)
                                    refresh()
                                }
                            }
                        }
                    }

                    // The expired row is added only when at least one inactive subscription
                    // exists; for example 2 active and 0 inactive give the card plus one list row.
                    itemsAdapter.setElements(
                        if (productHistoryAdapter.size() > 0) {
                            listOf(
                                detailsRow,
                                ListRow(
                                    HeaderItem(getString(R.string.active_products)),
                                    subscriptionsAdapter
                                ),
                                ListRow(
                                    HeaderItem(getString(R.string.expired_products)),
                                    productHistoryAdapter
                                )
                            )
                        } else {
                            listOf(
                                detailsRow,
                                ListRow(
                                    HeaderItem(getString(R.string.active_products)),
                                    subscriptionsAdapter
                                )
                            )
                        }
                    )
                }
            } onError {
                // The error is shown as a toast only while the fragment still has a context.
                context?.let { context -> context.toast(it.findMessage()) }

            } finally {
                // Hides the bar after both success and failure.
                progressBarManager.hide()
            }
        }
    }

    /**
     * Row data for the card; onItemClicked receives the id of the clicked view.
     */
    class CustomerRow(
        val customer: Customer,
        val productsCount: Int,
        val onItemClicked: (Int) -> Unit
    ) : Row()

    companion object {
        /**
         * onSubscriptionAdded runs only when this activity returns RESULT_OK, which happens after
         * the activation wizard completes at least once.
         */
        fun start(context: Context, onSubscriptionAdded: () -> Unit) {
            ActivityUtil.on(context, AccountInfoActivity::class)
                .onResult { result, _ ->
                    if (result == Activity.RESULT_OK) {
                        onSubscriptionAdded()
                    }
                }
                .start()
        }
    }
}
