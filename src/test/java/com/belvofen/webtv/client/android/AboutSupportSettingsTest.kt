/*
 * Robolectric tests that sign in, open the About, Support or Settings screen from the main menu,
 * and check the texts it shows. fromMenu drives the menu the way a user does. click finds a view
 * by its exact title and clicks its nearest clickable ancestor. Each test first waits for text
 * that comes from the test server, because those screens fill in later, and only then asserts on
 * the rest of the shown strings.
 */
package com.belvofen.webtv.client.android

import android.app.Activity
import android.app.AlertDialog
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.RouteInfo
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.ui.leanback.activities.AboutActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.PreferencesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SupportActivity
import com.belvofen.webtv.client.android.util.UniqueId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress

/** A screen big enough to lay out every item of the menu row and every row of the lists. */
@Config(qualifiers = BIG)
class AboutTest : AppTestBase() {

    @Test
    fun aboutShowsDeviceBuildAndNetworkFacts() {
        // On Ethernet, without Wi-Fi
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // These values are set on the active network so the About screen reads them as the current
        // link.
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, LinkProperties().apply {
            // The prefix length of 24 is what the screen shows as the netmask 255.255.255.0.
            addLinkAddress(LinkAddress(InetAddress.getByName("192.0.2.20"), 24))
            setDnsServers(listOf(InetAddress.getByName("192.0.2.53"), InetAddress.getByName("198.51.100.53")))
            addRoute(RouteInfo(IpPrefix("0.0.0.0/0"), InetAddress.getByName("192.0.2.1")))
        })
        val about = fromMenu(R.string.about, AboutActivity::class.java)
        // The API version and the public IP come from the server while the network is available
        waitFor("the server's facts") { texts(about).containsAll(listOf("1.4.2", "127.0.0.1")) }
        // The link facts are checked only after the server's facts have arrived, once the screen
        // is filled in.
        assertTrue(texts(about).containsAll(listOf("192.0.2.20", "255.255.255.0", "192.0.2.53", "198.51.100.53", "192.0.2.1")))
        // Build.BRAND and Build.MODEL come from Robolectric's environment, so the test reads them
        // instead of hardcoding them.
        assertTrue(texts(about).containsAll(listOf(Build.BRAND, Build.MODEL, UniqueId.get(app), "0.5.9-DEBUG-509-bd917c8", "atv", "debug")))
    }
}

@Config(qualifiers = BIG)
class SupportTest : AppTestBase() {

    @Test
    fun supportShowsDeviceProviderAndCustomer() {
        val support = fromMenu(R.string.support, SupportActivity::class.java)
        // Both names come from the server, so the test waits for them before checking the rest.
        waitFor("the provider and the customer") { texts(support).containsAll(listOf("Northwind Media", "Ada Lovelace")) }
        // UniqueId.get returns the id the screen showed, because both read the same stored
        // preference.
        assertTrue(texts(support).containsAll(listOf(UniqueId.get(app), "support@northwind-media.example",
                "info@northwind-media.example", "ada@example.com", "127.0.0.1")))
    }
}

@Config(qualifiers = BIG)
class SettingsTest : AppTestBase() {

    @Test
    fun settingsResetOpenSystemSettingsAndAskBeforeLogout() {
        val settings = fromMenu(R.string.settings, PreferencesActivity::class.java)
        // Waits until the list has its logout row before clicking anything.
        waitFor("the settings") { texts(settings).contains(app.getString(R.string.reset_user_credentials)) }
        // Developer tools are always offered in this debug build
        assertTrue(texts(settings).contains(app.getString(R.string.developer_tools)))

        // Toggles the confirm preference from its default of true to false; the reset below must
        // bring it back to true.
        click(settings.window.decorView, R.string.ask_for_confirm)
        assertFalse(Preferences[app].askForConfirm.blockingFirst())
        click(settings.window.decorView, R.string.reset_to_default_settings_title)
        // The reset reports itself with a toast, read here through ShadowToast.
        assertEquals(app.getString(R.string.reset_complete), ShadowToast.getTextOfLatestToast())
        assertTrue(Preferences[app].askForConfirm.blockingFirst())

        click(settings.window.decorView, R.string.screen)
        // This row starts the system display settings instead of a screen inside the app, and the
        // test captures that intent as the next started activity.
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, screen.action)
        // The intent is pinned to the Android TV settings package.
        assertEquals("com.android.tv.settings", screen.`package`)

        // Logging out asks first (its Yes restarts the process, which ends the test JVM)
        click(settings.window.decorView, R.string.reset_user_credentials)
        // The positive button is only checked as shown and is never clicked.
        assertEquals(app.getString(R.string.logout_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown)
    }
}

/**
 * A width of 2000dp and a height of 2400dp, in Robolectric's resource-qualifier syntax.
 */
private const val BIG = "w2000dp-h2400dp"

/** Signs in, opens the main menu and picks one of its items, as the user does. */
private fun <T : Activity> AppTestBase.fromMenu(item: Int, type: Class<T>): T {
    // Sign-in must come before launch, so the menu opens for a signed-in customer.
    signIn()
    val menu = launch()
    waitFor("the menu row") { texts(menu).contains(app.getString(item)) }
    click(menu.window.decorView, item)
    return follow(type)
}

/** Clicks the item or row with that title, as a remote's OK does. */
private fun AppTestBase.click(root: View, title: Int) {
    // findViewsWithText matches any text containing the title and ignores case, so first keeps
    // only an exact match, and it throws if there is none.
    var view: View? = ArrayList<View>().also { root.findViewsWithText(it, app.getString(title), View.FIND_VIEWS_WITH_TEXT) }
            .first { (it as TextView).text.toString() == app.getString(title) }
    // The matching TextView is often not clickable itself, so this climbs to the nearest ancestor
    // that has a click listener. The !! throws if no ancestor has one.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
    advance(100)
}
