/*
 * Downloads an APK over HTTP into a cache file on a background thread, while a progress-bar
 * overlay sits in the activity's bottom corner. onPreExecute adds the overlay, doInBackground
 * streams the bytes and publishes progress, and onPostExecute removes the overlay. It then either
 * toasts the error or passes the file to DeviceRepository.installApk.
 */
package com.belvofen.webtv.client.android.util

import android.app.Activity
import android.os.AsyncTask
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.DeviceRepository
import com.belvofen.webtv.client.android.ui.util.toast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

class ApkDownloadTask(activity: Activity, private val url: String) :
    AsyncTask<Unit, Int, Throwable?>() {

    /**
     * Uses the internal cache when external storage is not mounted. The fixed name means each
     * download overwrites the previous one.
     */
    private val file = File(
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) activity.cacheDir
        else activity.externalCacheDir,
        "app.apk"
    )
    private val toastView = WeakReference(
        LayoutInflater.from(activity).inflate(R.layout.view_downloading_bar, null, false)
    )
    private val margin = activity.resources.getDimensionPixelSize(R.dimen.custom_toast_offset)
    private val contextRef = WeakReference(activity)
    private val rootView = WeakReference(activity.findViewById<FrameLayout>(android.R.id.content))
    private val params = FrameLayout.LayoutParams(
        WRAP_CONTENT,
        WRAP_CONTENT
    ).apply {
        width = WRAP_CONTENT
        height = WRAP_CONTENT
        gravity = Gravity.BOTTOM or Gravity.END
        marginEnd = margin
        marginStart = margin
        topMargin = margin
        bottomMargin = margin
    }

    override fun onPreExecute() {
        // The views and the activity are held through weak references, so the task does not keep
        // the activity alive; if either is gone, nothing is shown.
        rootView.get()?.let { layout -> toastView.get()?.let { layout.addView(it, params) } }
    }

    override fun onPostExecute(result: Throwable?) {
        // Returns early when the overlay view has been collected, which also skips the toast and
        // the install.
        rootView.get()?.removeView(toastView.get() ?: return)
        if (result != null)
            contextRef.get()?.toast(result.findMessage())
        else
            contextRef.get()?.also {
                DeviceRepository.installApk(it, file) { result ->
                    if (!result) it.toast(R.string.unable_to_install_application)
                }
            }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        // values holds bytes so far and total length, as published in doInBackground. The max is
        // set first so the new progress is not clamped to the old max.
        getProgress()?.max = values[1] ?: 0
        getProgress()?.progress = values[0] ?: 0
    }

    /**
     * Failures are returned, not thrown, so onPostExecute can report them on the main thread; null
     * means success.
     */
    override fun doInBackground(vararg params: Unit): Throwable? {
        return try {
            val url = URL(url)
            val conn = url.openConnection() as HttpURLConnection
            conn.connect()
            if (conn.responseCode != HttpURLConnection.HTTP_OK)
                throw IOException(conn.responseMessage)
            val max = conn.contentLength
            val inStream = conn.inputStream
            val outStream = FileOutputStream(file)
            val buffer = ByteArray(4096)
            var progress = 0
            var count: Int
            count = inStream.read(buffer)
            // For a 10000-byte body, the reads give 4096, 4096 and 1808 bytes, so progress goes
            // 4096, 8192, 10000.
            while (count > 0) {
                if (isCancelled) {
                    inStream.close()
                    conn.disconnect()
                    break
                }
                progress += count
                outStream.write(buffer, 0, count)
                count = inStream.read(buffer)
                publishProgress(progress, max)
            }
            inStream.close()
            outStream.close()
            conn.disconnect()
            null
        } catch (e: Throwable) {
            e
        }
    }

    private fun getProgress(): ProgressBar? = toastView.get()?.findViewById(R.id.progress)
}
