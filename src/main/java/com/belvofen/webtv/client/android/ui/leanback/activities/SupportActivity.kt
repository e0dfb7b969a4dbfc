/*
 * Shows a support screen with app, device, network and customer details. Build-time and device
 * fields are filled once in onCreate, and the serial and MAC addresses are loaded in an async
 * block. Service provider details, the public IP and customer data are loaded again each time the
 * network status subscription reports availability. That subscription lives in a
 * CompositeDisposable that is disposed in onDestroy. Views are looked up lazily, so they must not
 * be touched before setContentView.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.auth.TokenUtil
import com.belvofen.webtv.client.android.data.CustomerRepository
import com.belvofen.webtv.client.android.data.DeviceRepository
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.customer.Customer
import com.kennyc.view.MultiStateView
import io.reactivex.disposables.CompositeDisposable

class SupportActivity : BaseActivity() {
    private val subscriptions: CompositeDisposable = CompositeDisposable()
    override val shouldOpenTroubleshootingBanner = false
    override val shouldCloseWhenConnectionRestored = false
    /**
     * Each lazy delegate caches its first findViewById result, so the first access has to come
     * after setContentView has inflated the layout.
     */
    private val appVersion by lazy { findViewById<TextView>(R.id.appVersion) }
    private val udid by lazy { findViewById<TextView>(R.id.udid) }
    private val deviceType by lazy { findViewById<TextView>(R.id.deviceType) }
    private val deviceBrand by lazy { findViewById<TextView>(R.id.deviceBrand) }
    private val deviceModel by lazy { findViewById<TextView>(R.id.deviceModel) }
    private val deviceSerial by lazy { findViewById<TextView>(R.id.deviceSerial) }
    private val wifiMac by lazy { findViewById<TextView>(R.id.wifiMac) }
    private val ethernetMac by lazy { findViewById<TextView>(R.id.ethernetMac) }
    private val name by lazy { findViewById<TextView>(R.id.name) }
    private val email by lazy { findViewById<TextView>(R.id.email) }
    private val description by lazy { findViewById<TextView>(R.id.description) }
    private val supportEmail by lazy { findViewById<TextView>(R.id.supportEmail) }
    private val generalEmail by lazy { findViewById<TextView>(R.id.generalEmail) }
    private val titleText by lazy { findViewById<TextView>(R.id.titleText) }
    private val site by lazy { findViewById<TextView>(R.id.site) }
    private val address by lazy { findViewById<TextView>(R.id.address) }
    private val publicIp by lazy { findViewById<TextView>(R.id.publicIp) }
    private val deviceSerialLabel by lazy { findViewById<View>(R.id.deviceSerialLabel) }
    private val wifiMacLabel by lazy { findViewById<View>(R.id.wifiMacLabel) }
    private val ethernetMacLabel by lazy { findViewById<View>(R.id.ethernetMacLabel) }
    private val nameLabel by lazy { findViewById<View>(R.id.nameLabel) }
    private val emailLabel by lazy { findViewById<View>(R.id.emailLabel) }
    private val stateView by lazy { findViewById<MultiStateView>(R.id.stateView) }

    @SuppressLint("HardwareIds", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_support)

        // Every network status emission that passes the AVAILABLE test reloads the
        // network-dependent fields, so a connection that comes back refreshes them again.
        subscriptions.add(
            NetworkDiagnosticsService.networkStatus.subscribe {
                if (NetworkDiagnosticsService.NetworkStatus.AVAILABLE.test(it)) {
                    updateNetworkDependentInfo()
                }
            }
        )

        // Version name, version code and git version joined by hyphens.
        appVersion.text = "${BuildConfig.VERSION_NAME}-${BuildConfig.VERSION_CODE}-${BuildConfig.gitVersion}"
        udid.text = DeviceRepository.udid
        deviceType.text = Build.DEVICE
        deviceBrand.text = Build.BRAND
        deviceModel.text = Build.MODEL
        // Starts with the customer rows hidden until a network load supplies a customer.
        setCustomerInfo(null)
        async {
            await { DeviceRepository.serial }
                .also {
                    deviceSerial.text = it
                    // A serial of exactly "unknown" hides both the value and its label, and the
                    // label copies the value's visibility.
                    deviceSerial.visibility = if (it == "unknown") View.GONE else View.VISIBLE
                    deviceSerialLabel.visibility = deviceSerial.visibility
                }
            val wifiMacAddress = await { DeviceRepository.wifiMac }
            val ethernetMacAddress = await { DeviceRepository.ethernetMac }
            // A blank address, whether empty or only whitespace, hides that interface's label and
            // value.
            val wifiMacVisibility = if (wifiMacAddress.isBlank()) View.GONE else View.VISIBLE
            val ethernetMacVisibility = if (ethernetMacAddress.isBlank()) View.GONE else View.VISIBLE
            wifiMacLabel.visibility = wifiMacVisibility
            wifiMac.visibility = wifiMacVisibility
            ethernetMacLabel.visibility = ethernetMacVisibility
            ethernetMac.visibility = ethernetMacVisibility
            wifiMac.text = wifiMacAddress
            ethernetMac.text = ethernetMacAddress
        }.onError {
            toast(it.findMessage())
            finish()
        }
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops later network emissions from starting reloads on
        // a destroyed activity.
        subscriptions.dispose()
        super.onDestroy()
    }

    /**
     * A null customer hides the name and email rows, and each label mirrors the visibility of its
     * value view.
     */
    private fun setCustomerInfo(customer: Customer?) {
        name.text = customer?.fullName
        name.visibility = if (customer == null) View.GONE else View.VISIBLE
        nameLabel.visibility = name.visibility
        email.text = customer?.email
        email.visibility = if (customer != null) View.VISIBLE else View.GONE
        emailLabel.visibility = email.visibility
    }

    /**
     * Shows the loading state, then fetches the service provider, the public IP and, if the user
     * is authenticated, the customer, in that order. The finally block switches back to content on
     * both success and failure.
     */
    private fun updateNetworkDependentInfo() {
        async {
            stateView.viewState = MultiStateView.VIEW_STATE_LOADING
            await { CustomerRepository.serviceProvider }
                .also {
                    description.text = it.description
                    supportEmail.text = it.supportEmail
                    generalEmail.text = it.email
                    titleText.text = it.title
                    site.text = it.www
                    // The address may be null, which leaves this text empty.
                    address.text = it.address?.formattedAddress
                }
            await { DeviceRepository.publicIp }
                .also {
                    publicIp.text = it
                    // A null IP hides only the value view and does not change any label.
                    publicIp.visibility = if (it == null) View.GONE else View.VISIBLE
                }
            // When the user is not authenticated, the customer fetch is skipped, and passing null
            // hides the customer rows.
            val customer = if (TokenUtil.isAuthenticated) {
                await { CustomerRepository.customer }
            } else {
                null
            }
            setCustomerInfo(customer)
        }.onError {
            toast(it.findMessage())
        }.`finally` {
            stateView.viewState = MultiStateView.VIEW_STATE_CONTENT
        }
    }

    companion object {
        /**
         * Launches this screen through ActivityUtil using the caller's context.
         */
        fun start(context: Context) {
            ActivityUtil.on(context, SupportActivity::class)
                .start()
        }
    }
}
