/*
 * Diagnoses connectivity layer by layer and publishes the result as an Int bitmask of
 * NetworkStatus flags through a shared BehaviorSubject. The layers are: an up, non-loopback
 * interface; an active connection; a probe URL from preferences; the version call on the
 * configured endpoint; and a private API URL read from the fetched config. start launches the
 * IntentService at most once at a time, guarded by isServiceRunning. onHandleIntent then loops
 * performDiagnostics over checkNetworkStatus until three consecutive checks find every service
 * available. The infix extensions at the end let enum flags and raw Int masks be mixed in any
 * order.
 */
package com.belvofen.webtv.client.android.services.network

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import com.belvofen.webtv.client.android.data.ApiClient
import com.belvofen.webtv.client.android.data.ApiClientFactory
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.api.ConfigApi
import com.belvofen.webtv.client.api.PublicApi
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Service that performs connectivity diagnostics to determine why network is unavailable
 * 1. Application checks network connection availability
 * 2. If network connection is available, then application checks for services is accessible
 * 3. The resulting status is published through [networkStatus].
 */
class NetworkDiagnosticsService : IntentService("NetworkDiagnostics") {

    /**
     * Network status enumeration. Each value should have some `bits` flag value.
     * Later we will use `bitwise operations` for combining enum values
     */
    enum class NetworkStatus(val value: Int) {
        //0
        NO_ACTIVE_NETWORK_DEVICES(0x00000),
        //1
        ACTIVE_NETWORK_DEVICES_AVAILABLE(0x00001),
        //2
        NETWORK_AVAILABLE(0x00002),
        //4
        GATEWAY_AVAILABLE(0x00004),
        //8
        DNS_AVAILABLE(0x00008),
        //16
        INTERNET_AVAILABLE(0x00010),
        //32
        PUBLIC_API_AVAILABLE(0x00020),
        //64
        PRIVATE_API_AVAILABLE(0x00040),
        //128
        CONTENT_CDN_AVAILABLE(0x00080),

        /**
         * Equals to
         * [INTERNET_AVAILABLE]
         * or [PUBLIC_API_AVAILABLE] or [PRIVATE_API_AVAILABLE]
         * or [CONTENT_CDN_AVAILABLE]
         */
        ALL_SERVICES_AVAILABLE(0x000F0),


        /**
         * All of the lower 15 bits set
         */
        AVAILABLE(0x07FFF),

        //32768
        CHECKING(0x08000),
        //0 (combined)
        CONNECTION_UNAVAILABLE(NO_ACTIVE_NETWORK_DEVICES
            .value),
        //14 (combined)
        INTERNET_UNAVAILABLE(NETWORK_AVAILABLE
            .or(GATEWAY_AVAILABLE)
            .or(DNS_AVAILABLE)),
        //30 (combined)
        CDN_SERVER_UNAVAILABLE(INTERNET_UNAVAILABLE
            .or(INTERNET_AVAILABLE)),
        //62
        API_SERVER_UNAVAILABLE(CDN_SERVER_UNAVAILABLE
            .or(PUBLIC_API_AVAILABLE))
    }

    /**
     * service thread logic
     * @param intent intent that started the service
     */
    override fun onHandleIntent(intent: Intent?) {
        // onHandleIntent runs on the IntentService worker thread, so the blocking sleeps and
        // future gets in performDiagnostics stay off the main thread.
        try {
            // Returns only after AVAILABLE is published; an exception such as an interrupted sleep
            // still passes through the finally below before propagating.
            performDiagnostics()
        } finally {
            // Cleared however the run ends, so that start() can launch a fresh run afterwards.
            isServiceRunning = false
        }
    }

    /**
     * All state and logic live in the companion, so every service instance and every caller of
     * start or onNetworkConnectivityChanged share one flag and one status subject.
     */
    companion object {
        /**
         * Volatile because start sets the flag on the caller's thread while onHandleIntent clears
         * it on the service worker thread.
         */
        @Volatile
        private var isServiceRunning = false
        /**
         * A BehaviorSubject replays its latest value to new subscribers, so anyone subscribing
         * before a run first sees AVAILABLE.
         */
        private val networkStatusSubject = BehaviorSubject.createDefault(
            NetworkStatus.AVAILABLE.value)

        /**
         * Consecutive all-services-available checks required before AVAILABLE is published.
         */
        private var doubleCheckingAttempts = 3
        /**
         * Pause in milliseconds after a failed check, passed to Thread.sleep.
         */
        private var retryTimeout: Long = 30000
        /**
         * Connect timeout in milliseconds for the probe URL and the OkHttp test client.
         */
        private var connectTimeout: Long = 5000
        /**
         * Read and write timeout in milliseconds for the OkHttp test client.
         */
        private var dataTimeout: Long = 3000
        /**
         * Bound for each blocking Retrofit future: 5000 + 3000 * 2 = 11000 ms.
         */
        private var totalTimeout: Long = connectTimeout + dataTimeout * 2
        /**
         * Initializers and init blocks run in textual order, so these assignments run last and
         * win; changing a default means editing both places.
         */
        init {
            doubleCheckingAttempts = 3
            retryTimeout = 30000
            connectTimeout = 5000
            dataTimeout = 3000
            totalTimeout = connectTimeout + dataTimeout * 2
        }

        /**
         * public observable field for subscribers, to observe network status changes
         */
        val networkStatus: Observable<Int> = networkStatusSubject
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())

        /**
         * function is responsible for service start
         * @param context context
         */
        @Synchronized
        fun start(context: Context) {
            // Check-and-set runs under @Synchronized on the companion, so concurrent callers
            // launch a single run; later calls during that run only log.
            if (!isServiceRunning) {
                isServiceRunning = true
                Log.i("NetworkDiagnostics", "Starting network connection diagnostics")
                val intent = Intent(context, NetworkDiagnosticsService::class.java)
                // The started intent is delivered to onHandleIntent on the worker thread.
                context.startService(intent)
            } else {
                Log.d("NetworkDiagnostics", "Network connection diagnostics already started")
            }
        }

        /**
         * Handles network connectivity changes: starts diagnostics if a connection exists,
         * otherwise reports that no active network devices are available.
         */
        fun onNetworkConnectivityChanged() {
            Log.v("NetworkDiagnostics", "network connectivity changed")

            // The connectivity query and the possible service start run on an io scheduler thread
            // rather than the caller's thread.
            Schedulers.io().scheduleDirect {
                // With a connection, diagnostics start (a no-op if already running); without one,
                // 0 is published directly and no service is started.
                if (isConnected()) {
                    start(ApiClient.context)
                } else {
                    setNetworkStatus(NetworkStatus.NO_ACTIVE_NETWORK_DEVICES.value)
                }
            }
        }

        /**
         * Function that actually performs diagnostics and determines if services is unavailable.
         * Checks are repeated until all services were available for [doubleCheckingAttempts]
         * consecutive checks; after a failed check it waits [retryTimeout] before the next one.
         */
        private fun performDiagnostics() {
          // Counts consecutive checks in which all services were available; any failed check
          // resets it.
          var availableChecks = 0
            do {
                Log.v("NetworkDiagnostics", "checking network status, attempt#" + availableChecks)
                    // force is true only for the first check of a streak, so intermediate CHECKING
                    // states are published layer by layer only then; re-checks publish just the
                    // result below.
                    val networkStatus = checkNetworkStatus(availableChecks == 0)
                    // Passes only when INTERNET, PUBLIC_API, PRIVATE_API and CONTENT_CDN bits
                    // (0x10, 0x20, 0x40, 0x80) are all set.
                    if (NetworkStatus.ALL_SERVICES_AVAILABLE.test(networkStatus)) {
                        // Pre-increment with a limit of 3: successes give 1 and 2 (publishing
                        // status with CHECKING) and then 3, which publishes AVAILABLE and exits.
                        // Successful checks repeat with no wait between them.
                        if (++availableChecks >= doubleCheckingAttempts) {
                            //3 successes are required to assume that network is available
                            setNetworkStatus(NetworkStatus.AVAILABLE.value)
                            break
                        } else {
                            //our target is to avoid false positive network status
                            //but currently all services are available.
                            setNetworkStatus(networkStatus or NetworkStatus.CHECKING)
                        }
                    } else {
                        // The next success starts a new streak, and its check runs with force true
                        // again.
                        availableChecks = 0
                        setNetworkStatus(networkStatus)
                        // Blocks the worker for 30000 ms. Three consecutive successes are the only
                        // way out of this loop.
                        Thread.sleep(retryTimeout)
                    }
            } while (true)
            Log.i("NetworkDiagnostics", "Network connection completely restored")
        }

        /**
         * publishes status update and logs information in convenient form
         */
        fun setNetworkStatus(status: Int): Int {
            // The comma-separated flag list is used only for the log line; the published value is
            // the raw status.
            var message = ""
            if (NetworkStatus.ALL_SERVICES_AVAILABLE.test(status)) {
                message += "ALL,"
            }
            if (NetworkStatus.PRIVATE_API_AVAILABLE.test(status)) {
                message += "PRIVATE,"
            }
            if (NetworkStatus.PUBLIC_API_AVAILABLE.test(status)) {
                message += "PUBLIC,"
            }
            if (NetworkStatus.CONTENT_CDN_AVAILABLE.test(status)) {
                message += "CDN,"
            }
            if (NetworkStatus.INTERNET_AVAILABLE.test(status)) {
                message += "INTERNET,"
            }
            if (NetworkStatus.NETWORK_AVAILABLE.test(status)) {
                message += "NETWORK,"
            }
            // AVAILABLE needs all 15 low bits (0x7FFF), while checkNetworkStatus builds at most
            // 0xFF. So the list is replaced only when the status contains the AVAILABLE value
            // itself.
            if (NetworkStatus.AVAILABLE.test(status)) {
                message = "AVAILABLE"
            }
            Log.v("NetworkDiagnostics", message)
            // Every call emits, but networkStatus subscribers skip consecutive equal values
            // through distinctUntilChanged.
            networkStatusSubject.onNext(status)
            // Returning the status lets callers publish and assign in one expression.
            return status
        }

        /**
         * check for active network adapters (hardware, its state, etc)
         */
        private val hasActiveNetworkInterfaces
            get() = NetworkInterface.getNetworkInterfaces()
                    .toList()
                    .any { network -> network.isUp && !network.isLoopback }

        /**
         * check if connection to network access point exists
         * @return Boolean
         */
        @Suppress("DEPRECATION")
        fun isConnected(): Boolean {
            // Uses ApiClient.context so the check works from the companion without a service
            // instance.
            val connectivityManager = ApiClient.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetworkInfo
            // activeNetworkInfo is null when there is no default network, which counts as not
            // connected.
            return network != null && network.isConnected
        }

        /**
         * internet connectivity checks
         * strategy:
         * - call google endpoint with short timeout
         * - if there is no response, then considered that internet connection is not available
         */
        private fun isInternetAvailable(): Boolean {
            return try {
                // blockingFirst waits for the first value the preference observable emits.
                val myUrl = URL(Preferences.get(ApiClient.context).internetProbeUrl.blockingFirst())
                val connection = myUrl.openConnection()
                // Only a connect timeout is set and no response is read, so opening the connection
                // is enough to count as internet available.
                connection.connectTimeout = connectTimeout.toInt()
                connection.connect()
                (connection as? HttpURLConnection)?.disconnect()
                true
            } catch (e: Throwable) {
                Log.d("NetworkDiagnostics", "Internet connectivity test failed", e)
                // Any Throwable, whether a malformed URL, a timeout or an I/O error, reports no
                // internet.
                false
            }
        }

        /**
         * Each call creates new instance of client
         */
        private val testClient: OkHttpClient
            get() {
                // retryOnConnectionFailure(false) makes a single failed attempt a failure, so
                // checks stay within the configured timeouts.
                return OkHttpClient.Builder()
                        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(dataTimeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(dataTimeout, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(false)
                        .build()
            }

        /**
         * Checks connection with public API
         */
        private fun isCdnServerAvailable(): Boolean {
            // Calls PublicApi.version on the configured endpoint and discards the body. A reply
            // within 11000 ms counts as success, and checkNetworkStatus then sets both the
            // PUBLIC_API and CONTENT_CDN bits.
            return try {
                val settings = Preferences.get(ApiClient.context)
                Retrofit.Builder()
                        .baseUrl(settings.endpointUrl.blockingFirst())
                        .client(testClient)
                        .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory
                                .createWithScheduler(Schedulers.io()))
                        .build()
                        .create(PublicApi::class.java)
                        .version
                        .subscribeOn(Schedulers.io())
                        .toFuture()
                        .get(totalTimeout, TimeUnit.MILLISECONDS)
                true
            } catch (ex: Throwable) {
                Log.d("NetworkDiagnostics", "Public API connectivity test failed ", ex)
                // Any error, including a TimeoutException from get, reports the endpoint
                // unavailable.
                false
            }
        }

        /**
         * Checks connection with private API, whose address is taken from the config
         */
        private fun isApiServerAvailable(): Boolean {
            return try {
                val settings = Preferences.get(ApiClient.context)
                // The builder is kept unbuilt so it can be built twice with different base URLs.
                val retrofit = Retrofit.Builder()
                        .client(testClient)
                        .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory
                                .createWithScheduler(Schedulers.io()))

                // The first base URL is the configured endpoint, used only to fetch the config.
                retrofit.baseUrl(settings.endpointUrl.blockingFirst())
                val config = retrofit.build()
                        .create(ConfigApi::class.java)
                        .config
                        .subscribeOn(Schedulers.io())
                        .toFuture()
                        .get(totalTimeout, TimeUnit.MILLISECONDS)
                // config.api.privateApi.url supplies the second base URL.
                val api = config.api
                val apiServerUrl = api.privateApi

                // Replaces the base URL on the same builder; client, converter and call adapter
                // carry over.
                retrofit.baseUrl(apiServerUrl.url)
                // Success depends on the version call at the private URL, with its own 11000 ms
                // limit after the config fetch.
                retrofit.build().create(PublicApi::class.java).version
                        .subscribeOn(Schedulers.io())
                        .toFuture()
                        .get(totalTimeout, TimeUnit.MILLISECONDS)
                true
            } catch (ex: Throwable) {
                Log.d("NetworkDiagnostics", "Private API connectivity test failed", ex)
                // Any failure in either call, including a missing field in the config, reports the
                // private API unavailable.
                false
            }
        }

        /**
         * performs diagnostics of connection by each layer of network configuration.
         * The lower connection level has failed, the next connection levels won't be checked.
         */
        private fun checkNetworkStatus(force: Boolean): Int {
            // status gathers bits layer by layer; each early return reports only the layers passed
            // so far.
            var status = 0

            if (!hasActiveNetworkInterfaces) {
                Log.w("NetworkDiagnostics", "No active network adapters found")
                // With force the 0 status is published at once; otherwise it is only returned for
                // performDiagnostics to publish.
                status = if (force) setNetworkStatus(NetworkStatus.NO_ACTIVE_NETWORK_DEVICES.value) else NetworkStatus.NO_ACTIVE_NETWORK_DEVICES.value

                return status
            }
            // Value 1: an interface is up.
            status = NetworkStatus.ACTIVE_NETWORK_DEVICES_AVAILABLE.value

            // With force, the CHECKING bit is published before each probe; here that is 1 | 0x8000
            // = 0x8001.
            if (force) {
                setNetworkStatus(status.or(NetworkStatus.CHECKING))
            }
            if (!isConnected()) {
                Log.w("NetworkDiagnostics", "No active connection found")
                if (force) {
                    status = setNetworkStatus(status)
                }
                // Returns 1: interfaces exist but no connection.
                return status
            }

            // Network, gateway and DNS bits are all inferred from isConnected with no separate
            // probe, giving 1|2|4|8 = 15.
            status = status.or(NetworkStatus.NETWORK_AVAILABLE)
                    .or(NetworkStatus.GATEWAY_AVAILABLE)
                    .or(NetworkStatus.DNS_AVAILABLE)
            Log.v("NetworkDiagnostics", "Checking internet connectivity")

            if (force) {
                setNetworkStatus(status.or(NetworkStatus.CHECKING))
            }
            if (!isInternetAvailable()) {
                Log.w("NetworkDiagnostics", "No internet available")
                if (force) {
                    status = setNetworkStatus(status)
                }

                // Returns 15 when the probe URL fails.
                return status
            }
            // 15 | 16 = 31.
            status = status.or(NetworkStatus.INTERNET_AVAILABLE)

            Log.v("NetworkDiagnostics", "Checking Public API service connectivity")
            if (force) {
                setNetworkStatus(status.or(NetworkStatus.CHECKING))
            }
            if (!isCdnServerAvailable()) {
                Log.w("NetworkDiagnostics", "Public API service is not available")
                if (force) {
                    status = setNetworkStatus(status)
                }
                // Returns 31 when the configured endpoint fails.
                return status
            }

            // 31 | 32 | 128 = 191.
            status = status.or(NetworkStatus.PUBLIC_API_AVAILABLE)
                    .or(NetworkStatus.CONTENT_CDN_AVAILABLE)

            Log.v("NetworkDiagnostics", "Checking Private API service connectivity")
            if (force) {
                setNetworkStatus(status.or(NetworkStatus.CHECKING))
            }
            if (!isApiServerAvailable()) {
                Log.w("NetworkDiagnostics", "Private API service is not available")
                if (force) {
                    status = setNetworkStatus(status)
                }
                // Returns 191, which fails the ALL_SERVICES_AVAILABLE test because bit 0x40 is
                // missing.
                return status
            }

            // 191 | 64 = 255 (0xFF), which passes the ALL_SERVICES_AVAILABLE test in
            // performDiagnostics.
            status = status.or(NetworkStatus.PRIVATE_API_AVAILABLE)
            Log.i("NetworkDiagnostics", "All services are available ")
            // Without force the final value is only returned, and performDiagnostics publishes it
            // with CHECKING or replaces it with AVAILABLE.
            if (force) {
                setNetworkStatus(status)
            }
            return status
        }
    }
}

/**
 * Extensions for easiest working with [NetworkDiagnosticsService.NetworkStatus]
 */

//AND
infix fun NetworkDiagnosticsService.NetworkStatus.and(x: NetworkDiagnosticsService.NetworkStatus) = this.value.and(x.value)
/**
 * Returns an Int holding the bits common to the flag and the mask.
 */
infix fun NetworkDiagnosticsService.NetworkStatus.and(x: Int) = this.value.and(x)
/**
 * Int-first form, so a raw status can be masked by a flag without .value.
 */
infix fun Int.and(x: NetworkDiagnosticsService.NetworkStatus) = this.and(x.value)

//OR
infix fun NetworkDiagnosticsService.NetworkStatus.or(x: NetworkDiagnosticsService.NetworkStatus) = this.value.or(x.value)
/**
 * Lets a flag and a raw status be combined in either order, as in
 * status.or(NetworkStatus.CHECKING).
 */
infix fun NetworkDiagnosticsService.NetworkStatus.or(x: Int) = this.value or x
/**
 * Used by performDiagnostics to add the CHECKING bit to a result, for example 191 or CHECKING =
 * 0x80BF.
 */
infix fun Int.or(x: NetworkDiagnosticsService.NetworkStatus) = this or x.value

//XOR
infix fun NetworkDiagnosticsService.NetworkStatus.xor(x: NetworkDiagnosticsService.NetworkStatus) = this.value xor (x.value)
/**
 * Flips the flag's bits in the mask; bits set in both become clear.
 */
infix fun NetworkDiagnosticsService.NetworkStatus.xor(x: Int) = this.value.xor(x)
/**
 * Int-first form of the toggle.
 */
infix fun Int.xor(x: NetworkDiagnosticsService.NetworkStatus) = this.xor(x.value)

//WITH
infix fun NetworkDiagnosticsService.NetworkStatus.with(x: NetworkDiagnosticsService.NetworkStatus) = this.value or (x.value)
/**
 * Same result as or; an alternative infix name for adding flags.
 */
infix fun NetworkDiagnosticsService.NetworkStatus.with(x: Int) = this.value or x
/**
 * Int-first form of with.
 */
infix fun Int.with(x: NetworkDiagnosticsService.NetworkStatus) = this.or(x.value)

//TEST
infix fun NetworkDiagnosticsService.NetworkStatus.test(x: NetworkDiagnosticsService.NetworkStatus) = (this.value and x.value) == this.value
/**
 * True when every bit of this flag is set in x. A zero-valued flag such as
 * NO_ACTIVE_NETWORK_DEVICES always passes, and ALL_SERVICES_AVAILABLE tested against 191 gives
 * 0xB0, not 0xF0, so it fails.
 */
infix fun NetworkDiagnosticsService.NetworkStatus.test(x: Int) = (this.value and x) == this.value
