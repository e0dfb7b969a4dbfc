/*
 * Two flows started from the launcher side of the app. The store test clicks the Applications item
 * while the store app is absent, accepts the offer, answers the storage permission request by hand
 * and expects an install intent for the downloaded file. The app manager test registers one
 * leanback launcher app with the shadow package manager, opens AppManagerActivity for it and
 * checks the order saved in default shared preferences.
 */
package com.belvofen.webtv.client.android

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import com.belvofen.webtv.client.android.ui.leanback.activities.AppManagerActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.MainMenuActivity
import com.belvofen.webtv.client.android.ui.util.inflateMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class StoreTest : AppTestBase() {

    @Test
    fun storeEntryDownloadsAndInstallsAptoide() {
        signIn()
        val menu = launch() as MainMenuActivity
        // Once the menu is drawn, the Applications item is inflated from the menu resource and
        // handed straight to the click handler with null holders and row.
        waitFor("the menu row") { texts(menu).contains("Northwind") }
        // The menu's Applications item (the row shows it in the launcher flavour only)
        menu.onlineFragment.onItemClicked(null, app.inflateMenu(R.menu.my_zaap_tv).findItem(R.id.applications), null, null)
        // Read right after the call, so the handler must have shown the dialog on the calling
        // thread.
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.aptoidetv_not_installed_alert), shadowOf(offer).message)
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The storage permission, answered by the user
        waitFor("the permission request") { shadowOf(menu).lastRequestedPermission != null }
        // Robolectric records the request without answering it, so the test grants the permissions
        // on the shadow application and calls onRequestPermissionsResult itself, with one GRANTED
        // per requested permission.
        val request = shadowOf(menu).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        var install: Intent? = null
        // nextStartedActivity removes and returns the oldest recorded intent, or null, so each
        // poll moves on until an ACTION_VIEW intent comes up.
        waitFor("the installer") { install = shadowOf(app).nextStartedActivity; install?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(server.requests.contains("GET apk/store.apk"))
        // The file named by the intent must hold all 2048 bytes.
        assertEquals(2048L, File(install!!.data!!.path!!).length())
    }
}

class AppManagerTest : AppTestBase() {

    @Test
    fun appManagerSavesTheOrderOfTheInstalledApps() {
        // An app installed on the box
        val player = ComponentName("org.example.player", "org.example.player.Main")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = player.packageName
            applicationInfo = ApplicationInfo().apply { packageName = player.packageName; nonLocalizedLabel = "Player" }
        })
        shadowOf(app.packageManager).addActivityIfNotPresent(player)
        // The MAIN filter with the leanback launcher category is what lets queryIntentActivities
        // below find the app.
        shadowOf(app.packageManager).addIntentFilterForActivity(player,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) })
        val item = app.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), 0)
                .first { it.activityInfo.packageName == player.packageName }

        // Started by its explicit intent, from a screen of the launcher flavour
        AppManagerActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), item)
        val manager = follow(AppManagerActivity::class.java)
        waitFor("the installed apps") { texts(manager).contains("Player") }
        // Clicking the app selected at start puts it down, then Done keeps the order
        click(manager.window.decorView, "Player")
        val done = manager.requireViewById<Button>(R.id.done)
        assertEquals(View.VISIBLE, done.visibility)
        done.performClick()
        assertTrue(manager.isFinishing)
        // The saved set holds one number-and-package entry per app; the only app sits at 0.
        assertEquals(setOf("0:org.example.player"), PreferenceManager.getDefaultSharedPreferences(app).getStringSet("apps", null))
    }
}

/** Clicks the clickable view that holds the text, as a remote's OK does. */
private fun click(root: View, text: String) {
    var view: View? = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()
    // Climbs to the nearest ancestor with a click listener. Above the root the parent is not a
    // View, so the cast gives null, and view!! then throws if nothing was clickable.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
}
