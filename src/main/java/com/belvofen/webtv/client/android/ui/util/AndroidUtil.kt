/*
 * Helpers for Android UI code: running a block on the main thread and getting its result, fetching
 * a decoded bitmap through the Fresco pipeline and waiting for it, converting between drawables
 * and bitmaps, loading a URL into an ImageView behind a placeholder, and launching apps, actions
 * or a process restart from a Context. runOnUI shares the private main-looper handler declared at
 * the end of the file. setImageURI builds on getBitmap, and startAction tries looser and looser
 * intents through startActionInternal.
 */
package com.belvofen.webtv.client.android.ui.util

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import android.widget.ImageView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.util.FutureValue
import com.belvofen.webtv.client.android.util.async
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.io.Serializable

/**
 * On the main thread the action runs directly; from any other thread it is posted to the
 * main-looper handler, and the caller gets what FutureValue.get() returns once the posted block
 * has set the value.
 */
fun <T, R> R.runOnUI(action: R.() -> T): T {
    if (isUiThread()) {
        return action()
    }
    val value = FutureValue<T>()
    handler.post { value.set(action()) }
    return value.get()
}

fun isUiThread(): Boolean {
    // A thread without a looper gets null from myLooper, so it counts as not the UI thread.
    return Looper.myLooper() == Looper.getMainLooper()
}

/**
 * Returns a mutable ARGB_8888 copy of the decoded image, or null on failure or any thrown error.
 * Resizing applies only when both sizes are positive, so (200, 0) fetches at full size. The
 * subscriber runs on the calling thread through CallerThreadExecutor, and get() returns what a
 * callback has set.
 */
fun getBitmap(url: String?, width: Int = 0, height: Int = 0): Bitmap? {
    return try {
        val request = with(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))) {
            if (width > 0 && height > 0) setResizeOptions(ResizeOptions(width, height))
            build()
        }
        val pipeLine = Fresco.getImagePipeline()
        FutureValue<Bitmap?>().run {
            val source = pipeLine.fetchDecodedImage(request, null)
            source.subscribe(
                    object : BaseBitmapDataSubscriber() {
                        override fun onNewResultImpl(bitmap: Bitmap?) {
                            set(bitmap?.copy(Bitmap.Config.ARGB_8888, true))
                            source.close()
                        }

                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                            set(null)
                        }
                    },
                    CallerThreadExecutor.getInstance()
            )
            get()
        }
    } catch (ignore: Throwable) {
        // Any Throwable from building the request or fetching becomes null.
        null
    }
}

/**
 * Reuses the drawable's own bitmap when it is a BitmapDrawable that has one; otherwise it draws
 * into a new bitmap of the intrinsic size, or 1x1 when either size is not positive (a
 * ColorDrawable reports -1). setBounds changes this drawable's bounds as a side effect.
 */
fun Drawable.toBitmap(): Bitmap {
    return if (this is BitmapDrawable && bitmap != null) bitmap else {
        val drawnBitmap = Bitmap.createBitmap(
                if (intrinsicWidth > 0 && intrinsicHeight > 0) intrinsicWidth else 1,
                if (intrinsicWidth > 0 && intrinsicHeight > 0) intrinsicHeight else 1,
                Bitmap.Config.ARGB_8888
        )
        Canvas(drawnBitmap).also { canvas ->
            setBounds(0, 0, canvas.width, canvas.height)
            draw(canvas)
        }.let { drawnBitmap }
    }
}

fun Bitmap.asDrawable(resources: Resources): Drawable = BitmapDrawable(resources, this)

/**
 * Puts each pair into the arguments Bundle, where a later duplicate key overwrites an earlier one,
 * and instantiates T by class name; Argument reads these values back by the same keys.
 */
private inline fun <reified T : Fragment> Context.createFragment(vararg args: Pair<String, Serializable>): T {
    val bundle = Bundle().apply {
        for ((key, value) in args) {
            putSerializable(key, value)
        }
    }
    return Fragment.instantiate(this, T::class.java.name, bundle) as T
}

/**
 * The placeholder shows at once and pending async work is cancelled before the load starts. A null
 * bitmap puts the placeholder back, the listener is told whether a bitmap arrived, and errors
 * reported to onError are ignored.
 */
fun ImageView.setImageURI(uri: String?,
                                  @DrawableRes placeholderResId: Int = R.drawable.ic_placeholder,
                                  onCompleteListener: (success: Boolean) -> Unit = {}) {
    setImageResource(placeholderResId)
    async.cancelAll()
    async {
        val bitmap = await { getBitmap(uri) }
        if (bitmap != null) {
            setImageBitmap(bitmap)
        } else {
            setImageResource(placeholderResId)
        }
        onCompleteListener.invoke(bitmap != null)
    }.onError { /* ignore */ }
}

/**
 * Only the exact lowercase words match: "True" or " true" give null.
 */
fun String.toBooleanOrNull(): Boolean? =
        if (this == "true") {
            true
        } else if (this == "false") {
            false
        } else {
            null
        }

/**
 * Schedules the launch activity to start 100 ms later through AlarmManager, then ends the process
 * with System.exit(0) so the app comes back in a new process. FLAG_CANCEL_CURRENT replaces a
 * pending intent left under the same request code.
 */
fun Context.restart() {
    val pm = packageManager
    val intent = pm.getLaunchIntentForPackage(packageName)

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    val pendingIntentId = 223344
    val pendingIntent = PendingIntent.getActivity(
            this,
            pendingIntentId,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
    )
    val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
    System.exit(0)
}

/**
 * Tries the names in order and launches the first package that has a launch intent. It returns
 * false when none has one or when no names are given.
 */
fun Context.startPackage(vararg packageName: String): Boolean {
    val pm = packageManager
    packageName.forEach {
        val launchIntent = pm.getLaunchIntentForPackage(it)
        if (launchIntent != null) {
            startActivity(launchIntent)
            return true
        }
    }
    return false
}

@SuppressLint("InlinedApi")
fun Context.startAction(action: String, packageName: String?): Boolean {
    // Stops at the first attempt that starts: first within packageName under the leanback launcher
    // category, then within packageName with no category, then in any package.
    return startActionInternal(action, packageName, Intent.CATEGORY_LEANBACK_LAUNCHER) ||
            startActionInternal(action, packageName) ||
            startActionInternal(action)
}

@SuppressLint("InlinedApi")
private fun Context.startActionInternal(action: String, packageName: String? = null, vararg categories: String): Boolean {
    val intent = Intent(action).apply {
        categories.forEach { addCategory(it) }
        setPackage(packageName)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    return try {
        startActivity(intent)
        true
    } catch (ignore: ActivityNotFoundException) {
        false
    }
}

val PACKAGE_TV_SETTINGS = "com.android.tv.settings"

private val handler = Handler(Looper.getMainLooper())
