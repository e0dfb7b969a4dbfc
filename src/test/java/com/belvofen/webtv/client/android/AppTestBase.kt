/*
 * Serves as the base for the Robolectric tests. Each instance starts its own StubServer and,
 * before every test, points the app's stored endpoint preferences at it. It also offers helpers
 * that sign in, start activities and read the screen. waitFor is the central loop, pumping the
 * main looper until a condition holds, and follow uses it to pick up activities the app starts.
 * texts flattens the visible view tree into the strings that the tests compare.
 */
package com.belvofen.webtv.client.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.belvofen.webtv.client.android.auth.TokenUtil
import com.belvofen.webtv.client.android.data.ApiClient
import com.belvofen.webtv.client.android.data.AuthRepository
import com.belvofen.webtv.client.android.data.ConfigRepository
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/**
 * Runs the app as Android does, against the stand-in server on 127.0.0.1: each setting that names
 * an outside address points at the server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Started when the test instance is made; JUnit makes a new instance for each test method, so
     * each test gets a fresh server and data.
     */
    val server = StubServer(0).apply { start() }

    @Before
    fun pointAtServer() {
        val base = server.baseUrl()
        // commit writes synchronously, so the new addresses are in place before the caches below
        // are dropped.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("endpoint_url", base)
                .putString("updater_url", base)
                .putString("internet_probe_url", base + "generate_204")
                .putString("internet_test_url", base + "generate_204")
                .putString("store_apk_url", base + "apk/store.apk")
                .commit()
        // Dropped after the preferences change, so whatever these build next reads the new
        // addresses.
        ApiClient.invalidate()
        ConfigRepository.invalidate()
        // As if the user had answered the app's permission requests before
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    /** Signs the device in as the sign-in screen does, with the code approved on the server. */
    fun signIn() {
        val code = AuthRepository.getAuthCode()
        // The code is approved on the server before the token is asked for.
        server.approve(code.userCode)
        val token = AuthRepository.getToken(code.deviceCode)
        // Stores the tokens as the device's account, as the sign-in screen would.
        TokenUtil.updateAccount(token.accessToken, token.tokenType, token.refreshToken)
    }

    /**
     * Runs the main looper, letting background work land, until the condition holds. Its clock
     * runs five times faster than the real one, so delayed posts come due too.
     */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 100 ms, checks the condition, then sleeps 20 ms of
            // real time to let background threads run.
            advance(100)
            if (condition()) return
            Thread.sleep(20)
        }
        // Reached only once the real-time deadline passes and the condition has never held.
        fail("timed out waiting for $what")
    }

    /** Lets the main looper's clock run on, for delayed posts. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** Starts the activity that answers MAIN/LAUNCHER, as the launcher does. */
    fun launch(): Activity = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Opens the activity that an intent names, as Android does when the app starts it. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        // The intent must name its component explicitly; its class name picks the activity class.
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup runs create, start and resume, and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Waits for the app to start an activity of that class, then opens it. */
    fun <T : Activity> follow(type: Class<T>): T {
        var intent: Intent? = null
        waitFor("start of ${type.simpleName}") {
            // nextStartedActivity takes the intent off the queue, so starts of other classes seen
            // while waiting are dropped.
            intent = shadowOf(app).nextStartedActivity
            intent != null && intent!!.component?.className == type.name
        }
        return open(intent!!)
    }

    /** The texts shown on screen, in layout order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree; blank texts are dropped and the rest come
        // depth-first.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
