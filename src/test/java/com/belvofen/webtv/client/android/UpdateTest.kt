/*
 * Drives the app's self-update under Robolectric against the test server's ota JSON: each test
 * edits that object, runs UpdaterService, then checks the server's request log, the activities
 * started and the log lines written. UpdaterRun gives both tests the same setup, a signing
 * certificate put into the package manager and a signed-in user. It also holds helpers that poll
 * for a started activity, create one service instance and wait on a condition, and match log
 * messages. UpdateTest follows an accepted update from permission to prompt, a deferred and then
 * accepted install, and the replaced-package broadcast. UpdateAcceptanceTest goes through the
 * refusals.
 */
package com.belvofen.webtv.client.android

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Environment
import android.widget.Button
import com.belvofen.webtv.client.android.data.DeviceRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.MainMenuActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.update.UpdateAvailableActivity
import com.belvofen.webtv.client.android.ui.leanback.services.UpdaterService
import com.belvofen.webtv.client.android.util.Permissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The app signed with a certificate, signed in; one test a class, as the app's state lives on between tests. */
abstract class UpdaterRun : AppTestBase() {
    /**
     * A getter, so each use reads the current ota object from server.data; the tests change the
     * offered update by adding properties to it.
     */
    val ota get() = server.data.getAsJsonObject("ota")
    /**
     * Counts logged requests whose text starts with GET ota/app/, which the tests take as
     * downloads of the update file; each read recounts the whole log.
     */
    val downloads get() = server.requests.count { it.startsWith("GET ota/app/") }
    /**
     * Where the downloaded update is expected: the install intent must point at it, and a corrupt
     * download must leave it absent.
     */
    val file = File(Environment.getExternalStorageDirectory(), "update")

    @Before
    fun signedAndSignedIn() {
        // The installed app's signing certificate, which Robolectric leaves out
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
                arrayOf(Signature("3082019b30820104a00302010202044f"))
        signIn()
    }

    /** Waits for the app to start an activity that the intent matches, and gives the intent. */
    fun started(match: (Intent) -> Boolean): Intent {
        var intent: Intent? = null
        // Each poll takes the next started intent off the shadow queue, so intents that do not
        // match are consumed for good; the last one taken is the match.
        waitFor("an activity started") { intent = shadowOf(app).nextStartedActivity; intent?.let(match) == true }
        return intent!!
    }

    /**
     * Compares the component's class name, so an implicit intent with no component never matches.
     */
    fun started(type: Class<*>) = started { it.component?.className == type.name }

    /** One run of the updater service, as Android creates it; it checks at once. */
    fun runUpdater(until: () -> Boolean) =
            Robolectric.buildService(UpdaterService::class.java).create().also { waitFor("the updater", 30000, until) }.destroy()

    /**
     * Returns a condition rather than a result, so runUpdater can recheck the log on every poll;
     * only the start of a message under the tag has to match.
     */
    fun logged(tag: String, text: String) = { ShadowLog.getLogsForTag(tag).any { it.msg.startsWith(text) } }
}

class UpdateTest : UpdaterRun() {

    @Test
    fun newerSignedVersionIsDownloadedCheckedAndInstalled() {
        // Announcing the installed app's own signature hash gets the update past the check that
        // UpdateAcceptanceTest shows failing without it.
        ota.addProperty("signature", DeviceRepository.getSignatureHash())
        launch()
        // Robolectric only records a started service, so the test checks the start request here
        // and creates an instance itself on the next line.
        waitFor("the updater started by the menu") { shadowOf(app).nextStartedService?.component?.className == UpdaterService::class.java.name }
        val service = Robolectric.buildService(UpdaterService::class.java).create()
        // The storage permission, answered by the user
        val ask = follow(Permissions.PermissionsActivity::class.java)
        // The answer reuses the app's own request code and permission names, and the shadow grants
        // them first so that checks made after the callback see them held.
        val request = shadowOf(ask).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // setup() takes the prompt through create, start and resume, so its views exist before the
        // texts and button are read.
        val prompt = Robolectric.buildActivity(UpdateAvailableActivity::class.java, started(UpdateAvailableActivity::class.java)).setup()
        assertTrue(texts(prompt.get()).contains(app.getString(R.string.update_available)))
        // The file was fetched exactly once before the prompt showed.
        assertEquals(1, downloads)
        prompt.get().requireViewById<Button>(R.id.remindLater).performClick()
        assertTrue(prompt.get().isFinishing)
        prompt.destroy()
        // Destroying this instance makes the next check run in a fresh service.
        service.destroy()

        // The next check offers the file already downloaded again, and installs it; an updated system
        // app counts down to install, and pressed before the end the countdown installs nothing more
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
        // Created after the flags change, so this check sees a system app.
        Robolectric.buildService(UpdaterService::class.java).create()
        val again = open<UpdateAvailableActivity>(started(UpdateAvailableActivity::class.java))
        again.requireViewById<Button>(R.id.updateNow).performClick()
        // The first VIEW intent must be the install of the package archive at file.
        val install = started { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(Uri.fromFile(file), install.data)
        assertEquals(1, downloads)
        // After 11000 ms of advanced time, every activity started since is drained; none may be a
        // second install.
        advance(11000)
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW })

        // Android tells the app it was replaced: the menu opens again
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        started(MainMenuActivity::class.java)
    }
}

class UpdateAcceptanceTest : UpdaterRun() {

    @Test
    fun updateNeedsNewerVersionSameSignatureAndRightFile() {
        // Storage is granted up front, so no permission activity waits for an answer as it does in
        // UpdateTest.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Signed by someone else (the server's signature): refused before any download
        runUpdater(logged("UpdaterService", "Signature mismatch"))
        // Same version as installed
        ota.addProperty("signature", DeviceRepository.getSignatureHash())
        // addProperty replaces an existing value, so each step keeps the earlier properties and
        // changes only the one named.
        ota.addProperty("versionCode", 509)
        runUpdater(logged("UpdaterService", "Update not needed"))
        // Neither refusal fetched the file.
        assertEquals(0, downloads)
        // Newer and signed, but the file served does not have the announced MD5: five tries, then dropped
        ota.addProperty("versionCode", 510)
        // Points the download at a file the test expects not to match the announced MD5.
        ota.addProperty("file", "mirror/webtv-510.apk")
        runUpdater(logged("Updater", "File corrupted, download canceled"))
        assertEquals(5, downloads)
        // No corrupt file may remain where an install would read it.
        assertFalse(file.exists())
        // Drains every started activity at once; the prompt must not have opened for the dropped
        // download.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(opened.contains(UpdateAvailableActivity::class.java.name))
    }
}
