/*
 * Draws a vertical chain of checkpoints (device, router, internet, services) and the links between
 * them from an integer bitmask of NetworkStatus flags. Assigning networkState re-renders only when
 * the value changes, and init renders the starting CHECKING value once. updateNetworkState tests
 * each flag with the imported test infix and checks the node views. It picks a ViewState for each
 * link layout and writes a title plus either a progress message or an error message.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService.NetworkStatus
import com.belvofen.webtv.client.android.services.network.test
import kotlin.properties.Delegates

class ConnectionStateView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    /**
     * The observable setter calls updateNetworkState only when the new bitmask differs from the
     * old one, so assigning the same value again does no view work.
     */
    var networkState: Int by Delegates.observable(NetworkStatus.CHECKING.value, { _, old, new ->
        if(old != new) {
            updateNetworkState(new)
        }
    })

    init {
        // Calls super directly because the override below ignores every later orientation change,
        // which keeps the layout vertical.
        super.setOrientation(LinearLayout.VERTICAL)
        LayoutInflater.from(context).inflate(R.layout.view_connection_state, this)
        // The delegate never fires for its initial value, so the first render happens here, after
        // inflation has made the child ids findable.
        updateNetworkState(networkState)
    }

    override fun setOrientation(orientation: Int) {}

    // Bit flags: 4 = checked, 2 = enabled, 1 = selected
    fun CheckableFrameLayout.setState(state: Int) {
        // For example, a state of 6 (4 or 2) gives checked and enabled but not selected.
        this.isChecked = state.and(4) != 0
        this.isEnabled = state.and(2) != 0
        this.isSelected = state.and(1) != 0
    }

    /**
     * Selected is false only for DISABLED, and checked is true only for CHECKING and AVAILABLE.
     */
    fun CheckableFrameLayout.setState(state: ViewState) {
        when (state) {
            ViewState.DISABLED -> {
                this.isChecked = false
                this.isEnabled = false
                this.isSelected = false
            }
            ViewState.CHECKING -> {
                this.isChecked = true
                this.isEnabled = false
                this.isSelected = true
            }
            ViewState.UNAVAILABLE -> {
                this.isChecked = false
                this.isEnabled = true
                this.isSelected = true
            }
            ViewState.AVAILABLE -> {
                this.isChecked = true
                this.isEnabled = true
                this.isSelected = true
            }
        }
    }

    private fun updateNetworkState(state: Int) {
        // While CHECKING is set, the title shows the progress text. Otherwise the raw bitmask is
        // formatted into connection_unavailable.
        findViewById<TextView>(R.id.title).text = if(NetworkStatus.CHECKING test state) {
            context.getString(R.string.message_network_diagnostics_is_in_progress)
        } else {
            context.getString(R.string.connection_unavailable, state)
        }

        val device = NetworkStatus.ACTIVE_NETWORK_DEVICES_AVAILABLE test state
        val network = NetworkStatus.NETWORK_AVAILABLE test state
        val internet = NetworkStatus.INTERNET_AVAILABLE test state
        val services = NetworkStatus.ALL_SERVICES_AVAILABLE test state
        val checking = NetworkStatus.CHECKING test state

        findViewById<CheckedTextView>(R.id.device).isChecked = device
        // Later links fall back to DISABLED unless every earlier node is up, while this first link
        // is never DISABLED. For example, with device and network up but internet down and not
        // checking, routerToInternet becomes UNAVAILABLE and internetToServices becomes DISABLED.
        findViewById<CheckableFrameLayout>(R.id.deviceToRouter)
                .setState(when {
                    network -> ViewState.AVAILABLE
                    device && checking -> ViewState.CHECKING
                    else -> ViewState.UNAVAILABLE
                })
        findViewById<CheckedTextView>(R.id.router).isChecked = network
        findViewById<CheckableFrameLayout>(R.id.routerToInternet)
                .setState(when {
                    internet -> ViewState.AVAILABLE
                    network && checking -> ViewState.CHECKING
                    network && device -> ViewState.UNAVAILABLE
                    else -> ViewState.DISABLED
                })
        findViewById<CheckedTextView>(R.id.internet).isChecked = internet
        findViewById<CheckableFrameLayout>(R.id.internetToServices)
                .setState(when {
                    services -> ViewState.AVAILABLE
                    internet && checking -> ViewState.CHECKING
                    internet && network && device -> ViewState.UNAVAILABLE
                    else -> ViewState.DISABLED
                })
        findViewById<CheckedTextView>(R.id.services).isChecked = services

        val brand = context.getString(R.string.app_tm)
        // While checking, the message names the furthest stage reached, tested from services
        // downward. Otherwise it reports the first missing layer from the device upward. Both
        // branches yield an empty string when no case matches.
        findViewById<TextView>(R.id.errorMessage).text = if(checking) {

            when {
                services           -> context.getString(R.string.message_double_checking_service_availability)
                NetworkStatus.PUBLIC_API_AVAILABLE test state -> context.getString(R.string.message_connecting_to_private_api, brand)
                internet           -> context.getString(R.string.message_connecting_to_public_api, brand)
                network            -> context.getString(R.string.message_connecting_to_internet)
                device             -> context.getString(R.string.message_connecting_to_router)
                else               -> ""
            }
        } else {
            when {
                !device  -> context.getString(R.string.error_no_active_network_devices)
                !network -> context.getString(R.string.error_connection_unavailable)
                !internet -> context.getString(R.string.error_internet_unavailable)
                !(NetworkStatus.PUBLIC_API_AVAILABLE test state) -> context.getString(R.string.error_public_api_unavailable, brand)
                !(NetworkStatus.PRIVATE_API_AVAILABLE test state) -> context.getString(R.string.error_private_api_unavailable, brand)
                else     -> ""
            }
        }
    }

    enum class ViewState {DISABLED, CHECKING, UNAVAILABLE, AVAILABLE}
}
