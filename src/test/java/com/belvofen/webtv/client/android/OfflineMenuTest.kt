/*
 * With a signed-in main menu, the test removes the active network and broadcasts a connectivity
 * change. It then checks that the offline menu lists its connection row, the four check steps, the
 * failing step, Settings and Support. Setting the AVAILABLE status then brings the online menu
 * back.
 */
package com.belvofen.webtv.client.android

import android.content.Intent
import android.net.ConnectivityManager
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService.NetworkStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 2: while the network status is not AVAILABLE, the offline menu with the connection row. */
class OfflineMenuTest : AppTestBase() {

    @Test
    fun offlineMenuWhileNetworkIsDown() {
        signIn()
        val menu = launch()
        waitFor("the online menu") { "Northwind" in texts(menu) }

        // Android tells the app that the network has gone
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("the offline menu") { "No active network devices" in texts(menu) }
        // The whole list of texts is compared, so any online entry still showing would fail the
        // check.
        assertEquals(listOf("Connection unavailable (0)", "Device", "Router", "Internet", "Services",
                "No active network devices", "Settings", "Support"), texts(menu))

        // The checks pass again
        NetworkDiagnosticsService.setNetworkStatus(NetworkStatus.AVAILABLE.value)
        waitFor("the online menu again") { "Northwind" in texts(menu) && "No active network devices" !in texts(menu) }
    }
}
