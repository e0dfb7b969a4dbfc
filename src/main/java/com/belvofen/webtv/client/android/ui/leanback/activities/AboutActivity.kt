/*
 * Fills a read-only about screen with device, build and network details, and hides the rows that
 * have no value. Once the settings fragment reports it is created, the listener writes each
 * preference summary: static build fields right away, slower values such as the serial, the
 * Ethernet MAC, the API version and the public IP through async/await. Network rows are drawn once
 * at start-up and again on every status value from NetworkDiagnosticsService. That subscription
 * lives in a CompositeDisposable that onDestroy releases.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.preference.Preference
import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.DeviceRepository
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService.NetworkStatus
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.ui.leanback.util.SimpleSettingsFragment
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.UniqueId
import com.belvofen.webtv.client.android.util.async
import io.reactivex.disposables.CompositeDisposable
import java.net.Inet4Address
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat

class AboutActivity : BaseActivity() {

    override val shouldOpenTroubleshootingBanner = false
    override val shouldCloseWhenConnectionRestored = false

    /**
     * Holds the network status subscription made in onCreate, so that onDestroy can release it
     * together with anything else added here.
     */
    private val subscriptions = CompositeDisposable()

    @SuppressLint(
        value = [
            "HardwareIds",
            "MissingPermission",
            "NewApi"]
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadBackground(0)

        // The listener runs only after the fragment has inflated R.xml.about, so every
        // findPreference lookup inside it can resolve its key.
        SimpleSettingsFragment
            .setAsRoot(this, android.R.id.content, R.xml.about)
            .setOnCreatedListener {

                findPreference("brand")?.summary = Build.BRAND
                findPreference("model")?.summary = Build.MODEL
                findPreference("udid")?.summary = UniqueId.get(this@AboutActivity)
                findPreference("firmware_version")?.summary = Build.FINGERPRINT
                // Build.TIME is in epoch milliseconds and is shown as a date only, in the default
                // locale's format.
                findPreference("firmware_date")?.summary = SimpleDateFormat.getDateInstance().format(Build.TIME)


                findPreference("client_version")?.run {
                    summary = "${BuildConfig.VERSION_NAME}-${BuildConfig.VERSION_CODE}-${BuildConfig.gitVersion}"

                    // Tapping the version repeatedly toggles developer tools
                    val disabled = BuildConfig.DEBUG
                    // The counter is attached only when BuildConfig.DEBUG is false, so debug
                    // builds get no tap handler on this row.
                    if (!disabled) {
                        val needsToPressCount = 13
                        var count = 0
                        val handler = Handler(Looper.getMainLooper())
                        val resetCountRunnable = Runnable { count = 0 }
                        val pref = Preferences[this@AboutActivity]
                        onPreferenceClickListener = Preference.OnPreferenceClickListener {
                            handler.removeCallbacks(resetCountRunnable)
                            // The post-increment compares the old count, so the toggle fires on
                            // the 15th tap (old count 14). From the 4th tap on, a toast shows
                            // needsToPressCount - count + 2 taps left: the 4th tap gives 13 - 4 +
                            // 2 = 11 and the 14th gives 1.
                            if (count++ > needsToPressCount) {
                                // blockingFirst reads the current flag on the main thread, and the
                                // setting is then written back inverted.
                                val enabled = pref.isDevToolsAvailable.blockingFirst()
                                pref.setDevToolsAvailable(!enabled)
                                toast(if (enabled) R.string.developer_tools_disbled else R.string.developer_tools_enabled)
                                count = 0
                            } else if (count > 3) {
                                toast(getString(R.string.placeholder_clicks_left_to_toggle_dev_tools, needsToPressCount - count + 2))
                            }

                            // Each tap cancels the pending reset and schedules a new one, so taps
                            // must come less than 500 ms apart or the count drops back to 0.
                            handler.postDelayed(resetCountRunnable, 500)
                        }
                    }
                }

                findPreference("build_flavor")?.summary = BuildConfig.FLAVOR_mode
                findPreference("build_type")?.summary = BuildConfig.BUILD_TYPE
                findPreference("build_date")?.summary = SimpleDateFormat.getDateTimeInstance().format(BuildConfig.buildTime)
                val wifiMac = findPreference("mac")
                val ethernetMac = findPreference("ethrernet_mac")
                // The Wi-Fi MAC row is hidden when the repository returns a blank value.
                wifiMac?.run { summary = DeviceRepository.wifiMac; isVisible = !summary?.toString().isNullOrBlank() }
                val serial = findPreference("serial_number")
                // Both values are awaited one after the other before either row changes. The
                // serial row hides when the value is "unknown", and the Ethernet row hides when
                // its value is blank.
                async {
                    val ethernetMacStr = await { DeviceRepository.ethernetMac }
                    val serialStr = await { DeviceRepository.serial }
                    serial.summary = serialStr
                    serial.isVisible = serialStr != "unknown"
                    ethernetMac.isVisible = !ethernetMacStr.isBlank()
                    ethernetMac.summary = ethernetMacStr
                }
                val updateNetworkInfoUi: Int.() -> Unit = {
                    val apiVersion = findPreference("api_version")
                    val publicIp = findPreference("public_ip")
                    val ip = findPreference("ip")
                    val mask = findPreference("netmask")
                    val dns1 = findPreference("dns1")
                    val dns2 = findPreference("dns2")
                    val gateway = findPreference("gateway")
                    val status = findPreference("network_status")

                    val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    // Without Wi-Fi, as on Ethernet, the addresses come from the active network's link properties
                    val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val link = connectivityManager.getLinkProperties(connectivityManager.activeNetwork)
                            ?.takeIf { (wifiManager?.connectionInfo?.ipAddress ?: 0) == 0 }
                    val linkAddress = link?.linkAddresses?.firstOrNull { it.address is Inet4Address }
                    val linkDns = link?.dnsServers?.filterIsInstance<Inet4Address>()
                    val ip_i = linkAddress?.address?.let(::toAddress) ?: wifiManager?.connectionInfo?.ipAddress ?: 0
                    val mask_i = linkAddress?.let { Integer.reverseBytes((-1L shl 32 - it.prefixLength).toInt()) } ?: wifiManager?.dhcpInfo?.netmask ?: 0
                    val dns1_i = linkDns?.getOrNull(0)?.let(::toAddress) ?: wifiManager?.dhcpInfo?.dns1 ?: 0
                    val dns2_i = linkDns?.getOrNull(1)?.let(::toAddress) ?: wifiManager?.dhcpInfo?.dns2 ?: 0
                    val gateway_i = link?.routes?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }?.gateway?.let(::toAddress)
                            ?: wifiManager?.dhcpInfo?.gateway ?: 0

                    val isAvailable = NetworkStatus.AVAILABLE.test(this)
                    val isNetworkAvailable = NetworkStatus.NETWORK_AVAILABLE.test(this)

                    if (isAvailable) {
                        // API version and public IP are looked up only when the AVAILABLE test
                        // passes. The other rows depend only on NETWORK_AVAILABLE.
                        async {
                            apiVersion?.run { summary = await { DeviceRepository.apiClientVersion } }
                            publicIp?.run { summary = await { DeviceRepository.publicIp } }
                        }
                    } else {
                        // The summaries are cleared as well as hidden, so an older value cannot
                        // show up again when the next status makes the rows visible.
                        apiVersion?.summary = null
                        publicIp?.summary = null
                    }
                    apiVersion?.isVisible = isAvailable
                    publicIp?.isVisible = isAvailable

                    status?.run { this.summary = getString(if (isNetworkAvailable) R.string.available else R.string.unavailable) }
                    ip?.run { this.summary = formatAddress(ip_i) }
                    ip?.run { this.isVisible = isNetworkAvailable }
                    mask?.run { this.summary = formatAddress(mask_i) }
                    mask?.run { this.isVisible = isNetworkAvailable }
                    dns1?.run { this.summary = formatAddress(dns1_i) }
                    dns1?.run { this.isVisible = isNetworkAvailable }
                    dns2?.run { this.summary = formatAddress(dns2_i) }
                    dns2?.run { this.isVisible = isNetworkAvailable }
                    gateway?.run { this.summary = formatAddress(gateway_i) }
                    gateway?.run { this.isVisible = isNetworkAvailable }
                }
                // The first render uses CONNECTION_UNAVAILABLE's value, so every network row has a
                // state before the service emits anything.
                updateNetworkInfoUi(NetworkStatus.CONNECTION_UNAVAILABLE.value)
                // Each emitted status re-runs the whole update, which repeats the lookups and
                // possibly the async fetches. The subscription is kept so it can be disposed when
                // the activity is destroyed.
                subscriptions.add(NetworkDiagnosticsService.networkStatus.subscribe { it.updateNetworkInfoUi() })
            }
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops status updates from reaching preferences once the
        // activity is being torn down.
        subscriptions.dispose()
        super.onDestroy()
    }

    companion object {

        /**
         * ActivityUtil builds the launch for this activity from the given context and starts it.
         */
        fun start(context: Context) {
            ActivityUtil.on(context, AboutActivity::class).start()
        }

        // An IPv4 address as the little-endian int that formatAddress takes
        private fun toAddress(address: InetAddress): Int = ByteBuffer.wrap(address.address).order(ByteOrder.LITTLE_ENDIAN).int

        // Formats a little-endian IPv4 int as dotted decimal
        private fun formatAddress(address: Int): String =
            "${address and 0xff}.${address shr 8 and 0xff}.${address shr 16 and 0xff}.${address shr 24 and 0xff}"
    }
}
