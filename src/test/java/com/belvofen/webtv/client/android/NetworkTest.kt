/*
 * Points the public service endpoint at a failing path, signals a connectivity change and runs
 * NetworkDiagnosticsService by hand. The test then checks that the troubleshooting dialog appears
 * with its Support button, and that it closes and the search screen finishes once the endpoint
 * works again. Last, it sets a server-unavailable status directly while the sign-in screen is open
 * and checks that this screen's dialog has no Support button.
 */
package com.belvofen.webtv.client.android

import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import com.belvofen.webtv.client.android.auth.AuthorizationActivity
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchActivity
import com.belvofen.webtv.client.android.ui.leanback.widgets.NetworkUnavailableDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class NetworkTest : AppTestBase() {
    /**
     * commit writes the preference synchronously, so the next round of checks already reads the
     * new endpoint.
     */
    private fun endpoint(url: String) = PreferenceManager.getDefaultSharedPreferences(app).edit().putString("endpoint_url", url).commit()

    @Test
    fun troubleshootingDialogUntilTheServicesAnswerAgain() {
        val screen = open<SearchActivity>(Intent(app, SearchActivity::class.java))
        // The provider's public service stops answering, and Android reports a connectivity change
        endpoint(server.baseUrl() + "down/")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        var diagnostics: Intent? = null
        // Robolectric records the service intent the app sends instead of starting the service, so
        // the test picks it up here.
        waitFor("the diagnostics") { diagnostics = shadowOf(app).nextStartedService; diagnostics != null }
        // Android starts the service; its worker thread runs the checks
        Robolectric.buildIntentService(NetworkDiagnosticsService::class.java, diagnostics).create().get().onStartCommand(diagnostics, 0, 1)

        // Device, router and internet pass; the public service fails, so Support is offered
        val unavailable = app.getString(R.string.error_public_api_unavailable, app.getString(R.string.app_tm))
        waitFor("the troubleshooting dialog") {
            (ShadowDialog.getLatestDialog() as? NetworkUnavailableDialog)?.let { it.isShowing && texts(it.window!!.decorView).contains(unavailable) } == true
        }
        val dialog = ShadowDialog.getLatestDialog() as NetworkUnavailableDialog
        // In this dialog the negative button is the Support button offered for a public service
        // failure.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)

        // The service answers again: the next round of checks passes three times and the screen recovers
        endpoint(server.baseUrl())
        // The limit is raised to 60 seconds because recovery waits for a later round of checks to
        // pass three times.
        waitFor("the recovery", 60000) { !dialog.isShowing }
        assertTrue(screen.isFinishing)
        // At least is used because the number of rounds run before the dialog closes is not fixed.
        assertTrue(server.requests.count { it == "GET version" } >= 6)

        // The sign-in screen's dialog has no Support button, and shows no empty one for a server fault
        val signIn = open<AuthorizationActivity>(Intent(app, AuthorizationActivity::class.java))
        // Setting the status directly skips the checks and goes straight to the server-unavailable
        // case.
        NetworkDiagnosticsService.setNetworkStatus(NetworkDiagnosticsService.NetworkStatus.API_SERVER_UNAVAILABLE.value)
        var signInDialog: NetworkUnavailableDialog? = null
        waitFor("the sign-in screen's dialog") {
            signInDialog = ShadowDialog.getShownDialogs().filterIsInstance<NetworkUnavailableDialog>()
                    .lastOrNull { (it.context as ContextWrapper).baseContext === signIn }
            signInDialog?.isShowing == true
        }
        assertFalse(signInDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
    }
}
