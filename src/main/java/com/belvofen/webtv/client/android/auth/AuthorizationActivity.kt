/*
 * Runs a device-code sign-in screen and hands the resulting token to callers waiting in
 * startBlocking, which share one cached FutureValue and launch the screen only when none is
 * cached. getCode fetches a user code and the config, shows them, and starts a countdown that
 * fetches a new code when it expires. It then begins polling with monitorToken. A successful poll
 * updates the account, answers any AccountAuthenticatorResponse passed in the intent, resolves the
 * FutureValue and finishes, while a failed poll schedules the next one. Back, a failed fetch or a
 * new fetch moves the MultiStateView out of the content state, and each poll checks that state
 * before running.
 */
package com.belvofen.webtv.client.android.auth

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.AuthRepository
import com.belvofen.webtv.client.android.data.ConfigRepository
import com.belvofen.webtv.client.android.data.ReportingService
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.ui.leanback.activities.SupportActivity
import com.belvofen.webtv.client.android.ui.leanback.widgets.NetworkUnavailableDialog
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.FutureValue
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.kennyc.view.MultiStateView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

class AuthorizationActivity : AppCompatActivity() {
    companion object {

        // Volatile, since the main thread writes it and callers in startBlocking read it.
        @Volatile
        private var tokenValue: FutureValue<String?>? = null

        /**
         * Callers already waiting keep their own reference from startBlocking, so clearing the
         * field only makes the next startBlocking call open the screen again.
         */
        fun clearCachedToken() {
            tokenValue = null
        }

        /**
         * Concurrent callers all reuse the same cached FutureValue, so one screen serves every
         * waiter and they share one result.
         */
        fun startBlocking(context: Context): String? {
            // The check and the creation are one step, so two callers can't both open the screen.
            val value = synchronized(this) {
                tokenValue ?: FutureValue<String?>().also {
                    tokenValue = it

                    val authIntent = Intent(context, AuthorizationActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application
                    // context, start the screen.
                    context.startActivity(authIntent)
                }
            }

            // Returns whatever this call's FutureValue resolves to: the "type token" string on
            // success, or null after back is pressed from the empty state or the screen is left.
            return value.get()
        }

    }

    private val handler = Handler(Looper.getMainLooper())
    private var monitorTokenRunnable: Runnable? = null
    private val disposable = CompositeDisposable()

    private var networkDialog: NetworkUnavailableDialog? = null
    private var supportOpened = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authenticator)

        // Only one NetworkUnavailableDialog exists at a time: a new status updates the open dialog
        // instead of stacking another, and AVAILABLE dismisses it.
        disposable += NetworkDiagnosticsService.networkStatus.subscribe {
            if (NetworkDiagnosticsService.NetworkStatus.AVAILABLE.test(it)) {
                networkDialog?.dismiss()
                networkDialog = null
            } else {
                if (networkDialog == null) {
                    networkDialog = NetworkUnavailableDialog(this, it, false).also { dialog ->
                        dialog.show()
                    }
                } else {
                    networkDialog?.networkStatus = it
                }
            }
        }

        // The empty state is the start screen: Proceed takes focus and begins the code flow, and
        // Support opens help.
        val retryView = findViewById<MultiStateView>(R.id.stateView).getView(MultiStateView.VIEW_STATE_EMPTY)
        if (retryView != null) {
            retryView.findViewById<Button>(R.id.proceed)?.run {
                requestFocus()
                setOnClickListener { getCode() }
            }

            retryView.findViewById<Button>(R.id.support)?.run {
                setOnClickListener {
                    // This flag keeps onPause from releasing waiters while SupportActivity is on
                    // top; when support returns a result, this activity is started again with its
                    // original intent.
                    supportOpened = true
                    ActivityUtil.on(this@AuthorizationActivity, SupportActivity::class).onResult { _, _ ->
                        startActivity(intent)
                    }.start()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen ends it. Polling then stops at the isDestroyed check. Unless support
        // brings it back, callers waiting in startBlocking get null, and a later call opens it again.
        if (!supportOpened && tokenValue?.isDone == false) {
            tokenValue?.set(null)
            tokenValue = null
        }
        // The screen is finished on every pause, including when support opens.
        finish()
    }

    /**
     * The time the current code was shown, which monitorToken uses to choose the poll delay.
     */
    private var codeGetTime: Long = 0

    @SuppressLint("HardwareIds")
    internal fun getCode() {
        async(this) {
            findViewById<MultiStateView>(R.id.stateView).viewState = MultiStateView.VIEW_STATE_LOADING

            val code = await { AuthRepository.getAuthCode() }

            val config = await { ConfigRepository.config }

            findViewById<TextView>(R.id.link).text = config.verification.url
            findViewById<TextView>(R.id.authCode).text = code.userCode

            // The previous countdown is cancelled so a retry or expiry refetch leaves only one
            // timer; expiresIn is in seconds, so 600 gives a ten-minute countdown.
            countDownTimer?.cancel()
            countDownTimer = AuthorizationTimer(code.expiresIn.toFloat()).also { it.start() }

            findViewById<TextView>(R.id.link).setOnClickListener {
                try {
                    val uri = Uri.parse(config.verification.url)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    this@AuthorizationActivity.toast(getString(R.string.to_authorize_please_visit) + " " + config.verification.url)
                }
            }

            findViewById<MultiStateView>(R.id.stateView).viewState = MultiStateView.VIEW_STATE_CONTENT
            // Resetting the start time and removing any pending poll before calling monitorToken
            // keeps one polling chain per code, with the slowdown measured from the new code.
            codeGetTime = System.currentTimeMillis()
            monitorTokenRunnable?.let { handler.removeCallbacks(it) }
            monitorToken(code.deviceCode)
        }.onError { error ->
            findViewById<MultiStateView>(R.id.stateView).viewState = MultiStateView.VIEW_STATE_ERROR

            // The error view's retry button shows the error's message and reruns getCode.
            findViewById<MultiStateView>(R.id.stateView).getView(MultiStateView.VIEW_STATE_ERROR)?.let {
                it.findViewById<TextView>(R.id.msv_error)?.let { tvError ->
                    findViewById<MultiStateView>(R.id.stateView).getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<Button>(R.id.msv_retry)?.let { retryButton ->
                        tvError.text = error.findMessage()
                        retryButton.setOnClickListener { _ -> getCode() }
                    }
                }
            }
        }
    }

    @SuppressLint("HardwareIds")
    internal fun monitorToken(code: String) {
        Log.d(this::class.java.simpleName, "Monitor Token")

        monitorTokenRunnable = Runnable {
            monitorToken(code)
        }

        val type = getString(R.string.account_type)

        this.async.cancelAll()
        // Polling ends here without rescheduling once the activity is destroyed or the view has
        // left the content state, for example after back or while a new code loads.
        if (isDestroyed) {
            handler.removeCallbacks(monitorTokenRunnable)
            return
        }
        if (findViewById<MultiStateView>(R.id.stateView).viewState != MultiStateView.VIEW_STATE_CONTENT) {
            handler.removeCallbacks(monitorTokenRunnable)
            return
        }

        // Poll less often the longer the code has been shown
        val timePassed = System.currentTimeMillis() - codeGetTime
        // For example, 45 s after the code is shown the delay is 5 s, at 90 s it is 10 s and at
        // 150 s it is 20 s; a negative elapsed time also falls to 20 s.
        val monitoringDelay = when {
            TimeUnit.SECONDS.toMillis(0) <= timePassed && TimeUnit.SECONDS.toMillis(60) > timePassed -> TimeUnit.SECONDS.toMillis(5)
            TimeUnit.SECONDS.toMillis(60) <= timePassed && TimeUnit.SECONDS.toMillis(120) > timePassed -> TimeUnit.SECONDS.toMillis(10)
            else -> TimeUnit.SECONDS.toMillis(20)
        }

        async(this) {
            val token = await { AuthRepository.getToken(code) }

            TokenUtil.updateAccount(token.accessToken, token.tokenType, token.refreshToken)

            // The token string is the type and the access token joined by a space, e.g. "Bearer"
            // and "abc" give "Bearer abc".
            val tokenStr = "${token.tokenType} ${token.accessToken}"
            val result = Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, getString(R.string.app_name))
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, type)
                .putExtra(AccountManager.KEY_AUTHTOKEN, tokenStr)
                .putExtra(AccountManager.KEY_PASSWORD, token.refreshToken)

            setResult(RESULT_OK, result)
            // This answers AccountManager when the screen was launched by an authenticator; the
            // extras carry the same name, type, token and refresh token.
            intent.getParcelableExtra<AccountAuthenticatorResponse>(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)?.onResult(result.extras)

            // The FutureValue stays cached after this, so later startBlocking calls reuse it
            // without opening the screen until clearCachedToken runs.
            tokenValue?.set(tokenStr)

            ReportingService.getInstance(this@AuthorizationActivity).logLogin()

            finish()
        }.onError {
            // Any failure, including a code not yet approved, schedules the next poll after the
            // delay chosen above.
            monitorTokenRunnable?.let { runnable -> handler.postDelayed(runnable, monitoringDelay) }
        }
    }

    /**
     * time is in seconds and toLong truncates it, so 90.5 gives a 90000 ms countdown that ticks
     * every second.
     */
    private inner class AuthorizationTimer(time: Float) : CountDownTimer(TimeUnit.SECONDS.toMillis(time.toLong()), 1000) {

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.alertTimer).text = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toString()
        }

        override fun onFinish() {
            // When the code expires, a new one is fetched unless the activity is already
            // destroyed.
            if (!isDestroyed) getCode()
        }

    }

    override fun onBackPressed() {
        // Back on the start screen resolves waiters with null and finishes all activities; from
        // any other state it returns to the start screen, which also stops polling at its next
        // check.
        if (findViewById<MultiStateView>(R.id.stateView).viewState == MultiStateView.VIEW_STATE_EMPTY) {
            tokenValue?.set(null)
            ActivityUtil.finishAll()
        } else {
            findViewById<MultiStateView>(R.id.stateView).viewState = MultiStateView.VIEW_STATE_EMPTY
        }
    }

    /**
     * Kept so getCode can cancel the previous countdown and onDestroy can stop the running one.
     */
    internal var countDownTimer: CountDownTimer? = null
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        this.async.cancelAll()
    }
}
