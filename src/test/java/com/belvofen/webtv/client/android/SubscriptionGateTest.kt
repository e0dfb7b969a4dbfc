/*
 * Changes the first subscription's expiry in the stub server's data, launches the app again and
 * picks the resulting AlertDialog by its title or message. 5.5 days ahead must bring the warning;
 * one day past must bring a gate that cannot be cancelled and stays up.
 */
package com.belvofen.webtv.client.android

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import com.belvofen.webtv.client.android.ui.leanback.activities.AccountInfoActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Job 3: the expiry warning, and the gate when no subscription is active. */
class SubscriptionGateTest : AppTestBase() {

    /**
     * The date is written into the server's JSON in place, so later responses carry it; days may
     * be fractional or negative.
     */
    private fun setExpiry(days: Double) =
            (server.data.getAsJsonArray("subscriptions")[0] as JsonObject).addProperty("expires", StubServer.date(days))

    /**
     * getShownDialogs also keeps dialogs already dismissed, hence the isShowing check; the first
     * match, or null, is returned.
     */
    private fun dialog(match: (AlertDialog) -> Boolean): AlertDialog? =
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().find { it.isShowing && match(it) }

    @Test
    fun expiringSubscriptionWarnsAndNoneActiveShowsTheGate() {
        signIn()
        setExpiry(5.5)
        launch()
        waitFor("the expiring warning") { dialog { shadowOf(it).title == "Your subscriptions are expiring" } != null }
        val warning = shadowOf(dialog { shadowOf(it).title == "Your subscriptions are expiring" }).message.toString()
        assertTrue(warning, warning.startsWith("Home TV expires on "))

        // Expired yesterday, the server serves it as INACTIVE; the app is started again
        setExpiry(-1.0)
        launch()
        waitFor("the expired dialog") { dialog { shadowOf(it).message == "All your subscriptions have expired." } != null }
        val gate = dialog { shadowOf(it).message == "All your subscriptions have expired." }!!
        assertFalse(shadowOf(gate).isCancelable)
        assertEquals(listOf("Extend", "Settings", "Exit"),
                listOf(BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE).map { gate.getButton(it).text.toString() })
        gate.getButton(BUTTON_POSITIVE).performClick()
        follow(AccountInfoActivity::class.java)
        // Extend opens the account screen without dismissing the gate.
        assertTrue(gate.isShowing)
    }
}
