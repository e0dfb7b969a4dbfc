/*
 * Serves customer, service-provider and subscription data from the API, prefixing relative image
 * paths with the configured content URL. Customer and service provider sit in tempLazy holders
 * built with ApiClient.validPeriod, and invalidate() resets both. Three observables each poll
 * subscriptions on their own thread: fetch, filter, emit, then sleep for an interval from
 * getPeriod, or 10 seconds after any error. Every fetch uses blockingFirst, so callers wait on the
 * calling thread.
 */
package com.belvofen.webtv.client.android.data

import android.text.format.DateUtils

import com.belvofen.webtv.client.android.util.tempLazy
import com.belvofen.webtv.client.api.entities.customer.CustomerStatus
import com.belvofen.webtv.client.api.entities.customer.RenewalInfo
import com.belvofen.webtv.client.api.entities.customer.Subscription

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.absoluteValue

object CustomerRepository {

    private val customerLazy = tempLazy(ApiClient.validPeriod) {
        ApiClient.privateApi.getCustomer().blockingFirst() }

    private val serviceProviderLazy = tempLazy(ApiClient.validPeriod) {
        val contentPath = ConfigRepository.config.content.url
        ApiClient.publicApi.getServiceProvider().blockingFirst().also {
            // Paths are rewritten in place on the fetched object, so the held provider exposes
            // logo paths with the content URL in front.
            it.logos.forEach { logo -> logo.path = contentPath + logo.path }
        }
    }

    val customer by customerLazy

    val serviceProvider by serviceProviderLazy

    /**
     * Fetched anew on every call, not cached; only products with a productSpec get their
     * background and poster paths prefixed.
     */
    fun getSubscriptions(): List<Subscription> {
        val contentPath = ConfigRepository.config.content.url
        return ApiClient.privateApi.getSubscriptions().blockingFirst().also {
            it.forEach { subscription ->
                subscription.products.forEach { product ->
                    product.productSpec?.backgrounds?.forEach { background ->
                        background.path = contentPath + background.path
                    }
                    product.productSpec?.posters?.forEach { poster ->
                        poster.path = contentPath + poster.path
                    }
                }
            }
        }
    }

    // Polling interval: averaged over the subscriptions, shorter the closer an expiry date is
    private fun getPeriod(subscriptions: List<Subscription>): Long {
        return subscriptions.sumBy {
            // The absolute difference treats past and future expiries alike: a subscription that
            // expired 2 hours ago or expires in 2 hours both fall in the first band and give 6
            // hours.
            when (it.expires.time.minus(System.currentTimeMillis()).absoluteValue) {
                in 0 until DateUtils.DAY_IN_MILLIS -> DateUtils.HOUR_IN_MILLIS * 6
                in DateUtils.DAY_IN_MILLIS until DateUtils.DAY_IN_MILLIS * 3 -> DateUtils.HOUR_IN_MILLIS * 24
                in DateUtils.DAY_IN_MILLIS * 3 until DateUtils.DAY_IN_MILLIS * 14 -> DateUtils.DAY_IN_MILLIS * 3
                else -> DateUtils.DAY_IN_MILLIS
            }.toInt()
        }.let {
            // The band values are averaged. For example, 6 hours (21,600,000 ms) plus 1 day
            // (86,400,000 ms) over two subscriptions gives 54,000,000 ms, which is 15 hours. An
            // empty list sums to 0 and falls back to one hour.
            when {
                it > 0 -> it / subscriptions.size
                else -> DateUtils.HOUR_IN_MILLIS
            }.toLong()
        }
    }

    /**
     * The loop runs on a thread started inside create, not on the io scheduler. The cancellable
     * only sets the flag, so the loop ends after its current sleep. An empty list is still
     * emitted.
     */
    fun getActiveSubscriptions() = Observable.create<List<Subscription>> { emitter ->
        var isDisposed = false
        Thread {
            while (!isDisposed) {
                val period = try {
                    getSubscriptions().filter { it.status == CustomerStatus.ACTIVE }.also {
                        emitter.onNext(it)
                    }.let {
                        getPeriod(it)
                    }
                } catch (t: Throwable) {
                    // Any throwable, including one from a downstream onNext, is swallowed, and
                    // polling retries after 10 seconds.
                    TimeUnit.SECONDS.toMillis(10)
                }
                Thread.sleep(period)
            }
        }.start()
        emitter.setCancellable { isDisposed = true }
    }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun getExpiredSubscriptions() = Observable.create<List<Subscription>> { emitter ->
        var isDisposed = false
        Thread {
            while (!isDisposed) {
                val period = try {
                    // Selects subscriptions whose expiry is already past, whatever their status.
                    getSubscriptions().filter { it.expires.before(Date()) }.also {
                        emitter.onNext(it)
                    }.let {
                        getPeriod(it)
                    }
                } catch (t: Throwable) {
                    TimeUnit.SECONDS.toMillis(10)
                }
                Thread.sleep(period)
            }
        }.start()
        emitter.setCancellable { isDisposed = true }
    }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun getExpiringSubscriptions(timeToExpire: Long, timeUnit: TimeUnit) =
        Observable.create<List<Subscription>> { emitter ->
            var isDisposed = false
            Thread {
                while (!isDisposed) {
                    val period = try {
                        getSubscriptions()
                            .filter {
                                // Only future expiries within the window count. With timeToExpire
                                // 3 and DAYS, a subscription expiring in 2 days is kept, while one
                                // expiring in 4 days or already expired is dropped.
                                it.expires.time.minus(System.currentTimeMillis()).let { diff ->
                                    diff > 0 && diff <= timeUnit.toMillis(timeToExpire)
                                }
                            }.also {
                                emitter.onNext(it)
                            }.let {
                                getPeriod(it)
                            }
                    } catch (t: Throwable) {
                        TimeUnit.SECONDS.toMillis(10)
                    }
                    Thread.sleep(period)
                }
            }.start()
            emitter.setCancellable { isDisposed = true }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun getRenewalInfo(): RenewalInfo = ApiClient.publicApi.getRenewalInfo().blockingFirst()

    fun activateProduct(code: String) = ApiClient.privateApi.activateProduct(code).blockingFirst()

    /**
     * Only the two cached values are reset; subscription lists are never cached, so they are
     * unaffected.
     */
    fun invalidate() {
        customerLazy.invalidate()
        serviceProviderLazy.invalidate()
    }

}
