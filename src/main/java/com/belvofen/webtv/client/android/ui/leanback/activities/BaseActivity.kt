/*
 * Base activity for leanback screens that manages a progress bar, the screen background, a
 * network-outage dialog and remote-control keys. It creates the progress and background managers
 * lazily on the content view and caches them. It records the last background request so that
 * onResume can apply it again. While banners are enabled, it watches the network status to show,
 * update or dismiss a NetworkUnavailableDialog. onDestroy releases the managers, the dialog, the
 * subscriptions and the pending async work.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.ProgressBarManager
import androidx.fragment.app.FragmentActivity
import android.view.KeyEvent
import android.view.ViewGroup

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.ui.leanback.widgets.NetworkUnavailableDialog
import com.belvofen.webtv.client.android.ui.leanback.widgets.VolumeToast
import com.belvofen.webtv.client.android.ui.util.getBitmap
import com.belvofen.webtv.client.android.util.async
import com.facebook.drawee.backends.pipeline.Fresco

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

@SuppressLint("Registered")
open class BaseActivity : FragmentActivity() {
    private val audioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    private var _progressBarManager: ProgressBarManager? = null
    /**
     * The first access builds the manager, attaches it to the window's content frame and caches
     * it. Once onDestroy clears the field, the next access builds a fresh one.
     */
    private val progressBarManager: ProgressBarManager
        get() = _progressBarManager ?: ProgressBarManager().apply {
            enableProgressBar()
            setRootView(findViewById(android.R.id.content) as ViewGroup)
            _progressBarManager = this
        }

    open fun showProgress() {
        progressBarManager.show()
    }

    open fun hideProgress() {
        progressBarManager.hide()
    }

    private var _backgroundManager: BackgroundManager? = null
    /**
     * Fetched from BackgroundManager once and cached in the backing field. onDestroy releases it
     * and nulls that field.
     */
    private val backgroundManager: BackgroundManager
        get() = _backgroundManager ?: BackgroundManager.getInstance(this).apply {
            _backgroundManager = this
        }

    /**
     * Records which loadBackground overload ran last, together with its argument in the fields
     * below, so that onResume can replay the same call. It starts as NONE, so onResume clears the
     * background until one is loaded.
     */
    private var backgroundType = BackgroundType.NONE
    private var backgroundUrl: String? = null
    private var backgroundDrawable: Drawable? = null
    @ColorInt
    private var backgroundColor: Int? = null
    /**
     * The bitmap for url is awaited inside the async block and then handed to setBitmap.
     * async.cancelAll in onDestroy cancels a load that is still pending.
     */
    fun loadBackground(url: String?) {
        backgroundType = BackgroundType.BITMAP
        backgroundUrl = url
        async {
            backgroundManager.setBitmap(await { getBitmap(url) })
        }
    }
    fun loadBackground(drawable: Drawable?) {
        backgroundType = BackgroundType.DRAWABLE
        backgroundDrawable = drawable
        backgroundManager.setDrawable(drawable)
    }
    fun loadBackground(@ColorInt color: Int) {
        backgroundType = BackgroundType.COLOR
        backgroundColor = color
        backgroundManager.setDrawable(ColorDrawable(color))
    }

    override fun onResume() {
        super.onResume()
        when(backgroundType) {
            BackgroundType.BITMAP -> loadBackground(backgroundUrl)
            BackgroundType.DRAWABLE -> loadBackground(backgroundDrawable)
            // backgroundColor is nullable, so Color.BLACK covers the case where it was never set.
            BackgroundType.COLOR -> loadBackground(backgroundColor ?: Color.BLACK)
            BackgroundType.NONE -> backgroundManager.clearDrawable()
        }
    }

    /**
     * Subclasses override these two flags to keep the activity open after the dialog closes, or to
     * skip the network watch entirely.
     */
    protected open val shouldCloseWhenConnectionRestored: Boolean = true
    protected open val shouldOpenTroubleshootingBanner: Boolean = true

    private val subscriptions = CompositeDisposable()
    internal var networkUnavailableDialog: NetworkUnavailableDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backgroundManager.apply {
            attachToView(findViewById(android.R.id.content))
            setThemeDrawableResourceId(R.mipmap.app_background)
        }
        // Added to subscriptions, which onDestroy disposes, so status events stop once the
        // activity is destroyed.
        if (shouldOpenTroubleshootingBanner)
            subscriptions += NetworkDiagnosticsService.networkStatus
                .subscribe {
                    val dialog = networkUnavailableDialog
                    if (NetworkDiagnosticsService.NetworkStatus.AVAILABLE test it) {
                        // Dismissing fires the listener set below, which clears
                        // networkUnavailableDialog. With no dialog open, this branch does nothing.
                        dialog?.apply {
                            dismiss()
                            if (shouldCloseWhenConnectionRestored)
                                finish()
                        }
                    } else if (dialog != null)
                        // A dialog that is already showing receives the new status instead of a
                        // second dialog being stacked on top of it.
                        dialog.networkStatus = it
                    else
                        networkUnavailableDialog = NetworkUnavailableDialog(this, it, true).apply {
                            // Clearing the field here means the next outage creates a new dialog.
                            setOnDismissListener {
                                networkUnavailableDialog = null
                                if (shouldCloseWhenConnectionRestored)
                                    finish()
                            }
                            show()
                        }
                }
    }

    override fun onSearchRequested(): Boolean {
        startActivity(Intent(this, SearchActivity::class.java))
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = when {
        keyCode == KeyEvent.KEYCODE_MENU -> {
            // The main menu resets its own selection. Any other screen brings the existing main
            // menu forward through REORDER_TO_FRONT.
            if (this is MainMenuActivity)
                onlineFragment.selectedPosition = 0
            else
                startActivity(Intent(this, MainMenuActivity::class.java)
                    .addFlags(FLAG_ACTIVITY_REORDER_TO_FRONT))
            true
        }
        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN -> {
            // Flags 0 suppress the system volume UI, so VolumeToast gives the feedback instead.
            audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                0
            )
            VolumeToast.show(this)
            true
        }
        keyCode == KeyEvent.KEYCODE_VOLUME_UP -> {
            audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                0
            )
            VolumeToast.show(this)
            true
        }
        keyCode == KeyEvent.KEYCODE_VOLUME_MUTE -> {
            // Toggles mute on the music stream. For example, at volume 8 the stream is set to 0
            // and prevVolume becomes 8. Pressed again, the current value is 0, so the stream is
            // restored to 8 and prevVolume becomes 0.
            val prevValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                if (prevValue > 0) 0 else VolumeToast.prevVolume,
                0
            )
            VolumeToast.show(this)
            VolumeToast.prevVolume = prevValue
            true
        }
        // The digit key codes 0 to 9 are contiguous, so a range check catches all ten. The key
        // code is passed on to start channel number entry.
        KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9 -> {
            ChannelNumberInputActivity.start(this, keyCode)
            true
        }
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Fresco.getImagePipeline().clearMemoryCaches()
    }

    /**
     * Clears Fresco's memory caches at every trim level, because level is never checked.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Fresco.getImagePipeline().clearMemoryCaches()
    }

    /**
     * Cleanup runs before super.onDestroy. Nulling the cached managers means later getter calls
     * build new ones instead of reusing released ones.
     */
    override fun onDestroy() {
        backgroundManager.release()
        networkUnavailableDialog?.dismiss()
        subscriptions.dispose()
        _backgroundManager = null
        _progressBarManager = null
        async.cancelAll()
        super.onDestroy()
    }

    private enum class BackgroundType {
        BITMAP, DRAWABLE, COLOR, NONE
    }
}
