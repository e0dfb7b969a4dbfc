/*
 * Native graphics and a 960x540 landscape television configuration give the decor view real pixels
 * to draw. show() turns a screen into the two files: once for the sign-in screen and, when approve
 * is set, once more for the menu after the posted code ends the sign-in.
 */
package com.belvofen.webtv.client.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.belvofen.webtv.client.android.auth.AuthorizationActivity
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): opens the app against the stand-in server, presses Proceed on the
 * sign-in screen and leaves it as target/start/signin.png and its texts as target/start/signin.txt.
 * With -Dapprove=true it then approves the sign-in code on the server's verification page and shows
 * the main menu.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val menu = launch()
        val signIn = follow(AuthorizationActivity::class.java)
        clickText(signIn, "Proceed")
        // Any text of four or more capitals or digits counts as the code, so the picture is taken
        // only once a code is on screen.
        waitFor("the sign-in code") { texts(signIn).any { it.matches(Regex("[A-Z0-9]{4,}")) } }
        show(signIn, "signin")
        if (System.getProperty("approve") == "true") {
            val code = server.userCodes.last()
            val page = java.net.URL(server.baseUrl() + "device").openConnection() as java.net.HttpURLConnection
            page.requestMethod = "POST"
            page.doOutput = true
            page.outputStream.use { it.write("user_code=$code".toByteArray()) }
            // check throws IllegalStateException on any other status, which ends the run before
            // the waits.
            check(page.responseCode == 200)
            waitFor("the sign-in to end") { signIn.isFinishing }
            waitFor("the menu rows", 30000) { texts(menu).size > 3 }
            show(menu, "menu")
        }
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Sized from the laid-out decor view; a width or height of zero makes createBitmap throw
        // IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File("target/start").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(dir, "$name.txt").writeText(texts(activity).joinToString("\n"))
        println("${activity.javaClass.simpleName}: ${texts(activity)}")
    }
}
