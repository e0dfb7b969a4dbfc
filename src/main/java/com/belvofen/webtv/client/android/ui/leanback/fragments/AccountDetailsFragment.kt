/*
 * Builds a leanback details screen for the signed-in customer: an overview row with the customer's
 * details and an add-subscription action, followed by rows for active subscriptions and order
 * history. onCreate wires the presenters and adapter, then starts two independent async loads. One
 * fetches the customer and fills the top-level adapter. The other, loadSubscriptions, fills the
 * two row adapters. Clicking the action opens the activation wizard, whose callback reloads the
 * subscription rows and marks the activity result as OK.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.app.Activity
import android.os.Bundle
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.leanback.activities.ProductActivationWizardActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.CustomerDetailsPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.ErrorPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.LoadingItemPresenter
import com.belvofen.webtv.client.android.ui.leanback.presenters.NoItemsPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.android.util.ifEmpty
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.api.entities.customer.CustomerStatus

class AccountDetailsFragment : DetailsSupportFragment(), OnActionClickedListener, BaseOnItemViewClickedListener<Any> {
    companion object {
        /**
         * Id of the only action added to the overview row; onActionClicked matches on it.
         */
        const val ACTION_ADD_SUBSCRIPTION = 0L
    }

    /**
     * The overview row presenter draws customer details through CustomerDetailsPresenter and the
     * icon through the custom LogoPresenter below.
     */
    private val fullWidthPresenter = FullWidthDetailsOverviewRowPresenter(CustomerDetailsPresenter(), LogoPresenter())
    /**
     * These two adapters exist before any rows do, so loadSubscriptions can fill them whether or
     * not the customer load has placed their ListRows yet.
     */
    private val activeSubscriptionsAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    private val orderHistoryAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    /**
     * Picks a row presenter by the row's class: the overview row gets the full-width presenter and
     * the subscription lists get a plain ListRowPresenter.
     */
    private val classPresenterSelector = ClassPresenterSelector().apply {
        addClassPresenter(DetailsOverviewRow::class.java, this@AccountDetailsFragment.fullWidthPresenter)
        addClassPresenter(ListRow::class.java, ListRowPresenter())
    }
    private val adapter = ArrayObjectAdapter(classPresenterSelector)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fullWidthPresenter.setOnActionClickedListener(this)
        // All setup and loading happen only when a context is present; without one, the screen
        // stays empty.
        context?.also {
            fullWidthPresenter.backgroundColor = ContextCompat.getColor(it, R.color.movie_details_background)

            onItemViewClickedListener = this
            setAdapter(adapter)
            progressBarManager.enableProgressBar()

            async {
                progressBarManager.show()
                val customer = await{ CustomerRepository.customer }
                val row = DetailsOverviewRow(customer)
                // Context is checked again after the await because the fragment may have lost it
                // while the customer was loading.
                context?.also { rowContext ->
                    row.setImageDrawable(ContextCompat.getDrawable(rowContext, R.drawable.ic_account))
                    val actions = ArrayObjectAdapter()
                    val label = getString(R.string.add_subscription)
                    context?.also { actionContext ->
                        val icon = ContextCompat.getDrawable(actionContext, R.drawable.ic_add)
                        actions.add(Action(ACTION_ADD_SUBSCRIPTION, label, null, icon))
                        row.actionsAdapter = actions
                        // Replaces the adapter's contents with three rows in display order:
                        // overview, active subscriptions, order history.
                        adapter.setElements(
                            row,
                            ListRow(HeaderItem(getString(R.string.active_subscriptions)), activeSubscriptionsAdapter),
                            ListRow(HeaderItem(getString(R.string.order_history)), orderHistoryAdapter)
                        )
                    }
                }
                // Ends the block with Unit so it yields no value from the nested also calls.
                Unit
            }.onError {
                context?.toast(it.findMessage())
            }.finally {
                // Hides the progress bar whether the customer load succeeded or failed.
                progressBarManager.hide()
            }

            // Starts in parallel with the customer load rather than waiting for it.
            loadSubscriptions()
        }
    }

    private fun loadSubscriptions() {
        async {
            // Both rows show a loading placeholder until the subscriptions arrive.
            activeSubscriptionsAdapter.setElements(LoadingItemPresenter.Item)
            orderHistoryAdapter.setElements(LoadingItemPresenter.Item)
            val subscriptions = await{ CustomerRepository.getSubscriptions() }
            // Splits one list by status. For example, one ACTIVE and two other subscriptions put
            // one item in active and two in history; a side with nothing shows a single no-items
            // placeholder.
            activeSubscriptionsAdapter.setElements(subscriptions.filter { it.status == CustomerStatus.ACTIVE }.ifEmpty { listOf(NoItemsPresenter.Item) })
            orderHistoryAdapter.setElements(subscriptions.filterNot { it.status == CustomerStatus.ACTIVE }.ifEmpty { listOf(NoItemsPresenter.Item) })
        }.onError {
            // A failed load shows the same error item in both rows.
            activeSubscriptionsAdapter.setElements(ErrorPresenter.Item(it))
            orderHistoryAdapter.setElements(ErrorPresenter.Item(it))
        }
    }

    override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?, item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?, row: Any?
    ) {
        // nothing to do
    }

    override fun onActionClicked(action: Action?) {
        // A null action gives a null id, so nothing happens.
        if (action?.id == ACTION_ADD_SUBSCRIPTION) {
            context?.also {
                // The callback reloads the rows and sets RESULT_OK so the calling activity can see
                // a change.
                ProductActivationWizardActivity.start(it) {
                    loadSubscriptions()
                    activity?.setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    /**
     * Supplies its own logo view in place of the default, inflated from a custom layout.
     */
    private class LogoPresenter : DetailsOverviewLogoPresenter() {
        override fun onCreateView(parent: ViewGroup?): View {
            return LayoutInflater.from(parent?.context).inflate(R.layout.lb_fullwidth_details_overview_logo_custom, parent, false)
                    .also {
                        // Raises the logo on the Z axis by the lb_details_overview_z dimension.
                        ViewCompat.setTranslationZ(
                                it,
                                it.context.resources.getDimensionPixelSize(R.dimen.lb_details_overview_z).toFloat()
                        )
                    }
        }
    }
}
