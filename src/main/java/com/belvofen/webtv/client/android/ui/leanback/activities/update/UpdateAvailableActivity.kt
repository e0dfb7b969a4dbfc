/*
 * Asks the user to install a downloaded OTA update. start opens it in a new task with the OtaInfo
 * in the intent. From onCreate until onDestroy, UpdaterService.canShowAlert is kept false. When
 * DeviceRepository.isAppSystem is true, a ten-second countdown presses "update now" by itself.
 * install shows a spinner, hands the downloaded file to DeviceRepository.installApk, and then
 * either finishes or switches to the error state, whose buttons retry or close. onNewIntent swaps
 * in newer OtaInfo so that the next install uses it.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.update

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.DeviceRepository
import com.belvofen.webtv.client.android.ui.leanback.services.UpdaterService
import com.belvofen.webtv.client.android.ui.leanback.services.getDownloadedFile
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.api.entities.common.OtaInfo
import com.kennyc.view.MultiStateView

class UpdateAvailableActivity : Activity() {
    companion object {
        fun start(context: Context, info: OtaInfo) {
            ActivityUtil.on(context, UpdateAvailableActivity::class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putArgs("otaInfo", info)
                    .start()
        }
    }

    /**
     * Re-read from the intent on every access, so the value stored by onNewIntent is picked up.
     * The cast throws if the extra is missing.
     */
    private val otaInfo
        get() = intent.getSerializableExtra("otaInfo") as OtaInfo

    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_update_available)

        findViewById<Button>(R.id.updateNow).requestFocus()

        findViewById<Button>(R.id.remindLater).setOnClickListener { finish() }
        findViewById<Button>(R.id.updateNow).setOnClickListener { install() }

        // The error-state buttons are looked up once here. If getView returns null, no listener is
        // set.
        val tryAgain = findViewById<MultiStateView>(R.id.stateView)
                .getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<Button>(R.id.tryAgain)
        val cancel = findViewById<MultiStateView>(R.id.stateView)
                .getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<Button>(R.id.cancel)

        tryAgain?.setOnClickListener { install() }
        cancel?.setOnClickListener { finish() }

        UpdaterService.canShowAlert = false

        // The countdown runs 10000 ms in 1000 ms ticks. The label uses integer seconds, so 9400 ms
        // left shows "(9)". onFinish goes through the same click listener as a manual press.
        timer = object : CountDownTimer(10000L, 1000L) {
            override fun onFinish() {
                findViewById<Button>(R.id.updateNow).performClick()
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                findViewById<Button>(R.id.updateNow).text =
                        "${getString(R.string.update_now)} (${millisUntilFinished / 1000})"
            }
        }

        if (DeviceRepository.isAppSystem) {
            timer?.start()
        }
    }

    private fun install() {
        // Pressed before the countdown ends, it must not install a second time
        timer?.cancel()
        findViewById<MultiStateView>(R.id.stateView).viewState = MultiStateView.VIEW_STATE_LOADING

        val spinner = findViewById<MultiStateView>(R.id.stateView)
                .getView(MultiStateView.VIEW_STATE_LOADING)?.findViewById<View>(R.id.spinner)
        spinner?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.spinner))

        // Both outcomes stop the spinner. A failure leaves the screen open in the error state so
        // the user can try again.
        DeviceRepository.installApk(this, otaInfo.getDownloadedFile()) { installed ->
            spinner?.clearAnimation()

            if (installed) {
                finish()
            } else {
                findViewById<MultiStateView>(R.id.stateView).viewState = MultiStateView.VIEW_STATE_ERROR
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        timer?.cancel()

        // Restored here so that alerts can appear again however the screen was closed.
        UpdaterService.canShowAlert = true
    }

    /**
     * The screen closes only through remindLater, cancel or a successful install.
     */
    override fun onBackPressed() {
        // back is ignored
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // A missing or wrong-typed extra leaves the current OtaInfo in place.
        val newOtaInfo = intent?.getSerializableExtra("otaInfo") as? OtaInfo

        if (newOtaInfo != null) {
            this.intent.putExtra("otaInfo", newOtaInfo)
        }
    }
}
