/*
 * Builds Retrofit service proxies on an OkHttp client that carries shared JSON settings, a
 * User-Agent and a set of interceptors. Requests pass through the interceptors in the order they
 * are added: WaitForConnectionInterceptor wraps everything, ErrorInterceptor turns failed
 * responses into ApiException, and AuthorizationInterceptor adds headers and the token last.
 * Network failures are reported to NetworkDiagnosticsService, while API errors are rethrown
 * untouched. ApiException parses the error body as JSON to expose a message and a code.
 */
package com.belvofen.webtv.client.android.data

import android.content.Context
import android.os.Build
import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.auth.TokenUtil
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.apache.commons.io.IOUtils
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientFactory {
    /**
     * The date pattern treats Z as a literal character, so the zone is not parsed from it, and
     * setLenient lets Gson accept slightly malformed JSON.
     */
    val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .setLenient()
        .create()

    /**
     * Built once when the object is first loaded, with shape "BRAND-TV/versionName (deviceType;
     * brand; model; Android release Build/id-yyyyMMdd flavor) Version/versionCode-gitVersion
     * (mode; buildType)".
     */
    val userAgent: String = buildString {
        append("${BuildConfig.FLAVOR_brand.toUpperCase()}-TV/${BuildConfig.VERSION_NAME}")
        append(" (")
            .append("${DeviceRepository.deviceType}; ${Build.BRAND}; ${Build.MODEL}; ")
            .append("Android ${Build.VERSION.RELEASE} Build/${Build.ID}-${SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(Build.TIME)} ${getProp("ro.build.flavor", "")}")
            .append(")")
        append(" Version/${BuildConfig.VERSION_CODE}-${BuildConfig.gitVersion}")
            .append(" (${BuildConfig.FLAVOR_mode}; ${BuildConfig.BUILD_TYPE})")
    }

    // Reads an Android system property, falling back to defaultValue when it is blank or unreadable
    private fun getProp(key: String, defaultValue: String): String {
        // Any failure to start or read the process falls back to defaultValue through
        // getOrDefault.
        return runCatching {
            val process = ProcessBuilder().command("/system/bin/getprop", key).start()
            return@runCatching IOUtils.toString(process.inputStream, "UTF-8").trim().takeIf { it.isNotBlank() } ?: defaultValue
        }.getOrDefault(defaultValue)
    }

    /**
     * A new OkHttpClient is built on each call, so clients share no connection pool, and they
     * share a cache only when given the same cacheDir.
     */
    private inline fun <reified T> get(context: Context?, baseUrl: String, cacheDir: File? = null): T {
        val retrofit = Retrofit.Builder()
            .client(getDefaultClientBuilder(context, cacheDir).build())
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        return retrofit.create(T::class.java)
    }

    /**
     * A null context turns off the Authorization header, and a null cacheDir leaves the client
     * without an HTTP cache.
     */
    fun getDefaultClientBuilder(context: Context?, cacheDir: File?): OkHttpClient.Builder {
        val cacheSize = 100L * 1024 * 1024 // 100 Mb
        return OkHttpClient.Builder()
            .addInterceptor(WaitForConnectionInterceptor())
            .addInterceptor(ErrorInterceptor())
            .addInterceptor(AuthorizationInterceptor(context != null))
            .authenticator(ApiClientAuthenticator(context))
            .also {
                cacheDir?.let { d -> it.cache(Cache(d, cacheSize)) }
                // The logger is added after AuthorizationInterceptor, so in debug builds it logs
                // the final headers and bodies.
                if (BuildConfig.DEBUG) {
                    it.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                }
            }
    }

    class ErrorInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)

            // HTTP 403 responses go back to the caller as normal responses. Any other non-2xx
            // response becomes an ApiException built from the body text, or from the status
            // message when there is no body.
            if (!response.isSuccessful && response.code() != HttpURLConnection.HTTP_FORBIDDEN) {
                throw ApiException(response.body()?.string() ?: response.message())
            }
            return response
        }
    }

    class WaitForConnectionInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // This interceptor is added first, so it also sees exceptions thrown by the
            // interceptors after it.
            return kotlin.runCatching {
                return@runCatching chain.proceed(chain.request())
            }.getOrElse { err ->
                when (err) {
                    is ApiException -> { // API error, ignore
                        throw err
                    }
                    else -> { // Network error, report connectivity change
                        NetworkDiagnosticsService.onNetworkConnectivityChanged()
                        throw err
                    }
                }
            }
        }
    }

    class AuthorizationInterceptor(private val shouldAuthenticate: Boolean) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val requestBuilder = chain.request().newBuilder()
                .header("Accept-Language", Locale.getDefault().language)
                .header("Accept-Encoding", Charset.defaultCharset().name())
                .header("User-Agent", userAgent)

            // The header is added only when TokenUtil.getToken returns a token, so with no token
            // the request is sent without Authorization.
            if (shouldAuthenticate) {
                TokenUtil.getToken()?.let {
                    requestBuilder.addHeader("Authorization", it)
                }
            }
            return chain.proceed(requestBuilder.build())
        }
    }

    class ApiException(body: String) : IOException(body) {
        /**
         * A body such as {"message":"Bad","code":"E1"} gives message "Bad" and getCode "E1". A
         * body that is not JSON leaves json null, so message is the raw body and getCode is empty.
         */
        val json: JSONObject? = kotlin.runCatching { JSONObject(super.message) }.getOrElse { null }

        override val message: String?
            get() = json?.optString("message", null) ?: super.message

        fun getCode(): String {
            return json?.optString("code", "") ?: ""
        }
    }
}
