/*
 * Sets up the app's process-wide services when the application is created: token storage, activity
 * tracking and the API client first, then the Fresco image pipeline, Kovenant promises, Firebase
 * and Crashlytics. Kovenant is stopped again in onTerminate.
 */
package com.belvofen.webtv.client.android

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.support.multidex.MultiDexApplication
import com.belvofen.webtv.client.android.auth.TokenUtil
import com.belvofen.webtv.client.android.data.ApiClient
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.util.LollipopBitmapMemoryCacheParamsSupplier
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.firebase.FirebaseApp
import io.fabric.sdk.android.Fabric
import nl.komponents.kovenant.android.startKovenant
import nl.komponents.kovenant.android.stopKovenant

class MainApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // TokenUtil keeps its account manager and names in lateinit fields, so it must be set up
        // here before any code reads them.
        TokenUtil.init(applicationContext)

        ActivityUtil.init(this)

        ApiClient.init(applicationContext)

        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // RGB_565 stores two bytes per pixel instead of four, which halves decoded bitmap memory
        // but gives up alpha and some color depth.
        val config = ImagePipelineConfig.newBuilder(applicationContext)
                .setBitmapMemoryCacheParamsSupplier(LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build()

        Fresco.initialize(applicationContext, config)
        startKovenant()
        FirebaseApp.initializeApp(this)
        // Crash reporting is off for debug builds and for any flavor mode other than "ftv", so
        // only a release ftv build reports.
        Fabric.with(Fabric.Builder(this)
                .kits(Crashlytics.Builder()
                        .core(CrashlyticsCore.Builder()
                                .disabled(BuildConfig.DEBUG || BuildConfig.FLAVOR_mode != "ftv")
                                .build())
                        .build())
                .debuggable(BuildConfig.DEBUG)
                .build())
    }

    override fun onTerminate() {
        super.onTerminate()
        stopKovenant()
    }

}
