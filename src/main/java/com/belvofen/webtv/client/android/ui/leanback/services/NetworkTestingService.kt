/*
 * Checks network reachability layer by layer and shares the result app-wide through static state
 * in the companion object. startConnectionTesting starts the service, and onHandleIntent runs a
 * polling loop on the service's worker thread. Each round calls currentNetworkStatus, publishes
 * the status to a BehaviorSubject and updates a volatile flag. The UI observes the subject through
 * getNetworkStatus. waitForConnection clears the flag, starts the service and then sleeps until
 * the loop sets the flag again.
 */
package com.belvofen.webtv.client.android.ui.leanback.services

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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.URL
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkTestingService : IntentService("NetworkTester") {
  companion object {
    /**
     * Starts as AVAILABLE, so observers see that value before any probe has run; later subscribers
     * receive the latest status.
     */
    private val networkStatusSubject = BehaviorSubject.createDefault(NetworkStatus.AVAILABLE)
    /**
     * It is written on the service worker thread and polled from waitForConnection's thread.
     */
    @Volatile
    private var isConnectionAvailable = true

    /**
     * Blocks its caller in one-second sleeps with no timeout until the loop reports success.
     */
    fun waitForConnection() {
      // Clearing first prevents an old true value from ending the wait before testing starts.
      isConnectionAvailable = false
      startConnectionTesting(ApiClient.context)

      while (!isConnectionAvailable) {
        Thread.sleep(1000)
      }
    }

    fun setNetworkStatus(status: NetworkStatus) = networkStatusSubject.onNext(status)

    fun startConnectionTesting(context: Context) {
      context.startService(Intent(context, NetworkTestingService::class.java))
    }

    /**
     * Repeats are dropped, because the loop publishes the same failure every second.
     */
    fun getNetworkStatus() = networkStatusSubject
        .subscribeOn(Schedulers.io())
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())

    fun currentNetworkStatus(): NetworkStatus {
      // The checks short-circuit and the first failing layer wins: if the internet is reachable
      // but the CDN call fails, the result is CDN_SERVER_UNAVAILABLE and the API is never tried.
      return if (hasActiveNetworkInterfaces() && isConnected()) {
        when {
          !isInternetAvailable() -> NetworkStatus.INTERNET_UNAVAILABLE
          !isCdnServerAvailable() -> NetworkStatus.CDN_SERVER_UNAVAILABLE
          !isApiServerAvailable() -> NetworkStatus.API_SERVER_UNAVAILABLE
          else -> NetworkStatus.AVAILABLE
        }
      } else {
        NetworkStatus.CONNECTION_UNAVAILABLE
      }
    }

    private fun hasActiveNetworkInterfaces(): Boolean {
      val interfaces = NetworkInterface.getNetworkInterfaces()
      // A device whose only interface is up is loopback counts as having no active interface.
      return Collections.list(interfaces).any { it.isUp && !it.isLoopback }
    }

    private fun isConnected(): Boolean {
      val connectivityManager = ApiClient.context.getSystemService(Context.CONNECTIVITY_SERVICE)
          as ConnectivityManager
      val activeNetwork = connectivityManager.activeNetworkInfo
      // activeNetworkInfo is null when there is no default network.
      return activeNetwork != null && activeNetwork.isConnected
    }

    private fun isInternetAvailable(): Boolean {
      return try {
        val url = URL(Preferences.get(ApiClient.context).internetTestUrl.blockingFirst())
        val urlConnection = url.openConnection()
        urlConnection.connectTimeout = 1000
        urlConnection.connect()
        (urlConnection as? HttpURLConnection)?.disconnect()
        true
      } catch (e: Throwable) {
        // Any error counts as unreachable, including a malformed URL or a timeout.
        false
      }
    }

    private fun getTestClient(): OkHttpClient {
      // One-second timeouts with no retry make a failing probe fail fast.
      return OkHttpClient.Builder()
          .connectTimeout(1, TimeUnit.SECONDS)
          .readTimeout(1, TimeUnit.SECONDS)
          .writeTimeout(1, TimeUnit.SECONDS)
          .retryOnConnectionFailure(false)
          .build()
    }

    /**
     * A reply slower than one second makes get throw a TimeoutException, which returns false.
     */
    fun isCdnServerAvailable(): Boolean {
      return try {
        Retrofit.Builder()
            .baseUrl(Preferences.get(ApiClient.context).endpointUrl.blockingFirst())
            .client(getTestClient())
            .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(PublicApi::class.java)
            .version
            .subscribeOn(Schedulers.io())
            .toFuture()
            .get(1, TimeUnit.SECONDS)
        true
      } catch (e: Throwable) {
        false
      }
    }

    // Loads the config from the endpoint, then checks the private API it points to
    fun isApiServerAvailable(): Boolean {
      return try {
        val client = getTestClient()

        // The builder is reused; the second baseUrl call replaces the first one.
        val retrofit = Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))

        val config = retrofit
            .baseUrl(Preferences.get(ApiClient.context).endpointUrl.blockingFirst())
            .build()
            .create(ConfigApi::class.java)
            .config
            .subscribeOn(Schedulers.io())
            .toFuture()
            .get(1, TimeUnit.SECONDS)

        retrofit
            .baseUrl(config.api.privateApi.url)
            .build()
            .create(PublicApi::class.java)
            .version
            .subscribeOn(Schedulers.io())
            .toFuture()
            .get(1, TimeUnit.SECONDS)

        true
      } catch (e: Throwable) {
        false
      }
    }

    // Polls every second; reports AVAILABLE only after five successful checks
    private fun startConnectionTestingBlocking() {
      // count is never reset on failure, so the five successes need not be consecutive: the
      // sequence AVAILABLE, AVAILABLE, failure, AVAILABLE, AVAILABLE, AVAILABLE publishes on the
      // sixth round. Intermediate successes publish nothing, so the subject keeps showing the last
      // failure.
      var count = 0
      do {
        val status = currentNetworkStatus()
        Log.d("NetworkStatus", status.toString())

        if (status == NetworkStatus.AVAILABLE && ++count >= 5) {
          networkStatusSubject.onNext(NetworkStatus.AVAILABLE)
          isConnectionAvailable = true
          return
        } else if (status != NetworkStatus.AVAILABLE) {
          networkStatusSubject.onNext(status)
          isConnectionAvailable = false
        }

        // Five successful rounds include at least four sleeps, so AVAILABLE is reported after
        // roughly four seconds or more.
        Thread.sleep(1000)
      } while (true)
    }
  }

  enum class NetworkStatus {
    AVAILABLE,
    CONNECTION_UNAVAILABLE,
    INTERNET_UNAVAILABLE,
    CDN_SERVER_UNAVAILABLE,
    API_SERVER_UNAVAILABLE
  }

  /**
   * IntentService queues intents, so a start requested while the loop runs is handled only after
   * the loop returns.
   */
  override fun onHandleIntent(intent: Intent?) {
    startConnectionTestingBlocking()
  }
}
