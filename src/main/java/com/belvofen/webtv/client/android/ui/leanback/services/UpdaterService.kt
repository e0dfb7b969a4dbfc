/*
 * Runs a background loop that, every ten minutes, asks the device repository for an OTA build,
 * accepts it only if its version code is higher and its signature matches, and downloads it to
 * external storage until its MD5 matches. The service owns one worker thread, started in onCreate
 * and interrupted in onDestroy. The worker waits while any screen has blocked alerts through
 * canShowAlert, then posts to the main thread to open the update screen. The OtaInfo extensions at
 * the end build the download URL, locate the file and check its hash.
 */
package com.belvofen.webtv.client.android.ui.leanback.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.ApiClient
import com.belvofen.webtv.client.android.data.DeviceRepository
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.ui.leanback.activities.update.UpdateAvailableActivity
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.Permissions
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.android.util.getMd5
import com.belvofen.webtv.client.api.entities.common.OtaInfo
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Started and stopped through the companion helpers; it does not support binding.
 */
class UpdaterService : Service() {
    /**
     * Bound to the main looper so the update screen is launched from the UI thread, not the
     * worker.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var updaterThread: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d("Updater", "Started")
        updaterThread = UpdaterThread().also {
            it.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Updater", "Stopped")
        // Interrupting ends a sleep in the worker with InterruptedException, which stops its run
        // loop.
        updaterThread?.interrupt()
        updaterThread = null
    }

    /**
     * Reset by scheduleUpdate before each check and raised by getUpdateInfo on failure.
     */
    private var retryCount = 0

    /**
     * Returns null when the build is not newer or its signature differs. On any thrown error it
     * sleeps 5 s and calls itself again. Counting from 0, the fourth straight failure sees 3 < 3
     * false, so there are at most four tries, three of them retries.
     */
    private fun getUpdateInfo(): OtaInfo? {
        try {
            Log.d("Updater", "Fetching update info")
            val update = DeviceRepository.getUpdateInfo()
            Log.d("UpdaterService", "Found update: $update")
            // Version code of the installed build
            val old = BuildConfig.VERSION_CODE
            val new = update.versionCode
            when {
                old == new -> {
                    Log.w("UpdaterService", "Update not needed")
                    return null
                }
                old > new -> {
                    Log.w("UpdaterService", "Incorrect Version (old: $old, new: $new), update incompatible")
                    return null
                }
                else -> {
                    // A higher version alone is not enough: the update's signature must equal the
                    // one the repository reports.
                    val signature = DeviceRepository.getSignatureHash()
                    if (update.signature != signature) {
                        Log.w(
                            "UpdaterService",
                            "Signature mismatch! Current signature: $signature; Update signature: ${update.signature}"
                        )
                        return null
                    }
                    return update
                }
            }
        } catch (e: Throwable) {
            Log.e("Updater", e.toString(), e)
            if (retryCount++ < 3) {
                Thread.sleep(5000)
                return getUpdateInfo()
            }
            return null
        }
    }

    private inner class UpdaterThread : Thread() {
        private fun scheduleUpdate() {
            retryCount = 0
            val update = getUpdateInfo() ?: return
            Log.d("Updater", "Update Available $update")
            // Blocks the worker until storage permissions are resolved, because the file goes to
            // external storage.
            val permissionResult = Permissions.requestBlocking(
                this@UpdaterService,
                *PERMISSIONS
            )
            if (permissionResult.denied.isNotEmpty()) {
                this@UpdaterService.toast(R.string.permission_denied)
                return
            }
            Log.d("Updater", "Permissions Granted")
            // A file already on disk with a matching hash is reused and not downloaded again.
            if (!update.checkFile()) {
                var attempt = 0
                try {
                    var isHashCorrect: Boolean
                    do {
                        // A null URL ends this check without downloading. Otherwise the URL passes
                        // through and the file is fetched.
                        update.getFileUrl()?.also {
                            DeviceRepository.downloadFile(it, update.getDownloadedFile())
                        } ?: return
                        Log.d("Updater", "Download Complete")
                        isHashCorrect = update.checkFile()
                        if (!isHashCorrect) {
                            Log.d("Updater", "File corrupted, downloading again #${attempt + 1}")
                        }
                    } while (!isHashCorrect && ++attempt < 5)
                    if (!isHashCorrect) {
                        // The corrupt file is removed, so the next cycle starts a fresh download.
                        update.getDownloadedFile().delete()
                        Log.d("Updater", "File corrupted, download canceled")
                        return
                    }
                } catch (e: Throwable) {
                    Log.e("Updater", "Can't download file: ${e.findMessage()}")
                    return
                }
            }
            // Polls once a second until no screen is holding the alert back.
            while (!canShowAlert) {
                Log.d("Updater", "Waiting")
                sleep(1000)
            }
            handler.post {
                UpdateAvailableActivity.start(this@UpdaterService, update)
            }
        }

        override fun run() {
            // An InterruptedException from either sleep breaks the loop, so onDestroy stops the
            // thread.
            while (!isInterrupted) {
                try {
                    scheduleUpdate()
                    sleep(UPDATE_PERIOD)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
    }

    companion object {
        val UPDATE_PERIOD = TimeUnit.MINUTES.toMillis(10)
        val PERMISSIONS = arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Number of screens currently blocking the update alert
        @Volatile
        private var counter = 0
        /**
         * Each false raises counter and each true lowers it. A true at zero is ignored, so counter
         * never goes below zero. Two screens that block it give 2, and alerts resume only after
         * both set true.
         */
        var canShowAlert: Boolean
            get() = counter == 0
            set(show) {
                if (counter == 0 && show) return
                counter += if (show) -1 else 1
            }

        fun start(context: Context) {
            context.startService(Intent(context, UpdaterService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, UpdaterService::class.java))
        }
    }
}

/**
 * Every update uses the same fixed path, so a new download overwrites the previous file.
 */
fun OtaInfo.getDownloadedFile() = File(Environment.getExternalStorageDirectory(), "update")

/**
 * Any error while reading the file or hashing it counts as a mismatch. The lowercased MD5 must
 * equal hash exactly.
 */
fun OtaInfo.checkFile() = try {
    val file = getDownloadedFile()
    if (file.exists()) {
        val md5 = file.getMd5().lowercase()
        (md5 == this.hash).also {
            if (!it) Log.w("Updater", "MD5 mismatch: expected ${this.hash} got $md5")
        }
    } else {
        false
    }
} catch (_: Throwable) {
    false
}

fun OtaInfo.getFileUrl(): String? {
    val uri = Uri.parse(file)
    val build = Uri.Builder()
    build.scheme(uri.scheme ?: Uri.parse(Preferences[ApiClient.context].updaterUrl.blockingFirst()).scheme)
    build.encodedAuthority(uri.encodedAuthority ?: Uri.parse(Preferences[ApiClient.context].updaterUrl.blockingFirst()).encodedAuthority)
    if (uri.pathSegments.size > 0) {
        // A bare file name is resolved under the app's OTA directory
        if (uri.pathSegments.size == 1) build
            .appendPath("ota")
            .appendPath("app")
            .appendPath("android")
            .appendPath(ApiClient.context.packageName)
            .appendPath(uri.lastPathSegment!!)
        else build.path(uri.path)
    } else return null
    return build.build().toString()
}
