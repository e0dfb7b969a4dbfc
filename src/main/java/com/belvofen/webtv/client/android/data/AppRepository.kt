/*
 * Supplies a TV launcher's app lists: the store catalogue from the API, held through tempLazy, and
 * the launchable apps installed on the device. Installed apps are ordered by per-package indexes
 * kept as the "apps" string set in default shared preferences. setAppsIndex writes that set,
 * getAppIndex reads it, and getInstalledApps re-emits the sorted list when the set or the
 * installed packages change.
 */
package com.belvofen.webtv.client.android.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.os.Build
import android.preference.PreferenceManager
import com.belvofen.webtv.client.android.util.tempLazy
import com.belvofen.webtv.client.api.entities.common.Application
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object AppRepository {

    /**
     * Blocks the reading thread until the API answers, using the content URL from the config and
     * the customer's service spec.
     */
    private val appsLazy = tempLazy(ApiClient.validPeriod) {
        val contentPath = ConfigRepository.config.content.url
        ApiClient.publicApi.getApplications(CustomerRepository.customer.serviceSpec)
            .blockingFirst()
            .apply {
                // Icon paths are relative, so each one gets the content URL prepended, e.g.
                // contentPath + "/a.png".
                forEach { app ->
                    app.icons.forEach { it.path = contentPath + it.path }
                }
            }
    }

    val storeApps: List<Application> by appsLazy

    const val NO_INDEX = -1

    internal fun getApplications(context: Context): List<ResolveInfo> {
        val applications = ArrayList<ResolveInfo>()
        val packageManager = context.packageManager
        val homeCategories = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listOf(Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER)
        } else listOf(Intent.CATEGORY_LAUNCHER)
        for (category in homeCategories) {
            applications += packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).apply { addCategory(category) }, 0
            )
        }
        // distinctBy runs after sorting, so it keeps the first entry for each package. NO_INDEX
        // (-1) puts unindexed apps ahead of indexed ones (0 and up), and ties fall back to the
        // label.
        return applications
            .filter { it.activityInfo.packageName != context.packageName }
            .sortedWith(compareBy({ getAppIndex(context, it) }, { it.loadLabel(packageManager).toString() }))
            .distinctBy { it.activityInfo.packageName }
    }

    fun getInstalledApps(context: Context): Observable<List<ResolveInfo>> =
        Observable.defer {
            // defer gives each subscriber its own subject, receiver and preference subscription.
            // asObservable emits the current value at once and again on each change to "apps", so
            // the first list arrives immediately.
            val subject = BehaviorSubject.create<List<ResolveInfo>>()

            val prefs = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context))
            val preference = prefs.getStringSet("apps")
            val disposable = preference.asObservable()
                .subscribe { subject.onNext(getApplications(context)) }

            val receiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context?, intent: Intent?) {
                    subject.onNext(getApplications(context))
                }
            }

            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            // Package broadcasts carry a package: URI, so the filter needs this scheme to match
            // them.
            intentFilter.addDataScheme("package")
            context.registerReceiver(receiver, intentFilter)

            // Disposing the returned stream unregisters the receiver and ends the preference
            // subscription.
            subject.doOnDispose {
                context.unregisterReceiver(receiver)
                disposable.dispose()
            }
        }

    // Entries in the "apps" set are stored as "index:packageName"
    fun getAppIndex(context: Context, app: ResolveInfo): Int {
        // Entries whose index is not an integer, or that have no colon, are dropped, while
        // "3:com.example" yields 3. This is called for each comparison in getApplications' sort,
        // so the set is re-read every time.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val set = prefs.getStringSet("apps", setOf())
        return set.map { it.split(":") }
            .mapNotNull {
                try {
                    it[0].toInt() to it[1]
                } catch (e: Throwable) {
                    null
                }
            }
            .toMutableList()
            .firstOrNull { (_, pkg) -> pkg == app.activityInfo.packageName }
            ?.first ?: NO_INDEX
    }

    /**
     * Each pair's index replaces the package's existing entry or is appended. The whole set is
     * then rewritten, which makes getInstalledApps re-emit. An empty call writes nothing.
     */
    fun setAppsIndex(context: Context, vararg app: Pair<ResolveInfo, Int>) {
        if (app.isNotEmpty()) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val set = prefs.getStringSet("apps", setOf())
            val mutable = set.map { it.split(":") }
                .mapNotNull {
                    try {
                        it[0].toInt() to it[1]
                    } catch (e: Throwable) {
                        null
                    }
                }
                .toMutableList()

            app.forEach {
                val index = mutable.indexOfFirst { (_, pkg) -> pkg == it.first.activityInfo.packageName }
                val newPair = it.second to it.first.activityInfo.packageName
                if (index < 0) mutable += newPair else mutable[index] = newPair
            }

            prefs.edit()
                .putStringSet("apps", mutable.map { (index, pkg) -> "$index:$pkg" }.toSet())
                .apply()
        }
    }

    fun invalidate() = appsLazy.invalidate()
}
