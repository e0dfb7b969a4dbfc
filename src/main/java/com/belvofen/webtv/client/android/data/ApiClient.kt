/*
 * Builds and holds four Retrofit service interfaces (ConfigApi, AuthApi, PublicApi, PrivateApi),
 * each in its own tempLazy holder given validPeriod. init must be called before any API is first
 * read, because every builder reads the lateinit context. ConfigApi takes its base URL from the
 * stored endpoint preference, while the other three read ConfigRepository.config, so that config
 * must already be available when they are first built.
 */
package com.belvofen.webtv.client.android.data

import android.annotation.SuppressLint
import android.content.Context
import com.belvofen.webtv.client.android.util.tempLazy
import com.belvofen.webtv.client.api.AuthApi
import com.belvofen.webtv.client.api.ConfigApi
import com.belvofen.webtv.client.api.PrivateApi
import com.belvofen.webtv.client.api.PublicApi
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@SuppressLint("StaticFieldLeak")
object ApiClient {
    lateinit var context: Context
    /**
     * One hour in milliseconds (3,600,000), passed to every tempLazy holder below.
     */
    val validPeriod = TimeUnit.HOURS.toMillis(1)

    fun init(context: Context) {
        this.context = context
    }

    private val configApiLazy = tempLazy(validPeriod) {
        // blockingFirst blocks the calling thread until the preference stream emits its first
        // value.
        val endpointUrl = Preferences.get(context).endpointUrl.blockingFirst()
        Retrofit.Builder()
                .client(ApiClientFactory.getDefaultClientBuilder(null, context.cacheDir).build())
                .baseUrl(endpointUrl)
                .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ConfigApi::class.java)
    }

    private val authApiLazy = tempLazy(validPeriod) {
        val url = ConfigRepository.config.api.privateApi.url
        Retrofit.Builder()
                .client(ApiClientFactory.getDefaultClientBuilder(null, null).build())
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(AuthApi::class.java)
    }

    private val publicApiLazy = tempLazy(validPeriod) {
        val url = ConfigRepository.config.api.publicApi.url
        Retrofit.Builder()
                .client(ApiClientFactory.getDefaultClientBuilder(null, context.cacheDir).build())
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PublicApi::class.java)
    }

    private val privateApiLazy = tempLazy(validPeriod) {
        val url = ConfigRepository.config.api.privateApi.url
        Retrofit.Builder()
                .client(ApiClientFactory.getDefaultClientBuilder(context, context.cacheDir).build())
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PrivateApi::class.java)
    }

    val configApi by configApiLazy
    val authApi by authApiLazy
    val publicApi by publicApiLazy
    val privateApi by privateApiLazy

    /**
     * Resets all four holders together; each delegated property above reads through its holder, so
     * this call affects every API at once.
     */
    fun invalidate() {
        configApiLazy.invalidate()
        authApiLazy.invalidate()
        publicApiLazy.invalidate()
        privateApiLazy.invalidate()
    }
}
