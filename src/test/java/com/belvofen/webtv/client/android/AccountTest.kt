/*
 * Drives the account screen and the product activation wizard end to end against the StubServer,
 * using the helpers of AppTestBase. Each test signs in and opens the account from the main menu,
 * then reads texts from the view tree or rows from the rows adapter. The wizard tests click
 * through its steps by title and type codes into its fields. They check both what is shown and
 * which vouchers the server recorded as spent. end and openStarted let a test keep an activity's
 * controller and close it through the lifecycle, so the account screen can react to the wizard
 * finishing.
 */
package com.belvofen.webtv.client.android

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.leanback.app.DetailsSupportFragment
import com.belvofen.webtv.client.android.ui.leanback.activities.AccountInfoActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.ProductActivationWizardActivity
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import stubserver.StubServer

// Jobs 21-22: the account screen and the product activation wizard. One class a case, each in its own JVM.

@Config(qualifiers = "w960dp-h540dp-land-television")
class AccountTest : AppTestBase() {

    /**
     * Checks the customer card field by field, then the product rows; the first subscription's
     * expiry is set before the screen opens, so its time left is known.
     */
    @Test
    fun accountShowsCustomerAndProducts() {
        (server.data.getAsJsonArray("subscriptions")[0] as JsonObject).addProperty("expires", StubServer.date(10.5))
        val account = openAccount()
        val shown = texts(account)
        // Only this line's prefix is checked; the next assertion drops it from the first eight
        // texts, so seven are compared.
        assertTrue(shown[1].startsWith("Customer since "))
        // Minus removes that one element, leaving texts 0 and 2 to 7: name, email, phone, address,
        // the product count and its label, then the add button.
        assertEquals(listOf("Ada Lovelace", "ada@example.com", "+1 555 0123", "1 Main Street, 12345 Springfield, US", "1", "active product",
                "Add subscription"), shown.subList(0, 8) - shown[1])
        // The active product's card: its title, activation and expiry dates, then the time left
        assertEquals(listOf("Active products", "Home TV"), shown.subList(8, 10))
        // Texts 10 and 11 are the activation and expiry dates and are left unchecked; text 12 is
        // the time left.
        assertEquals("10 days", shown[12])
        // The expired products row, below the screen's edge
        assertEquals(listOf("Active products" to listOf("Home TV"), "Expired products" to listOf("Sport Plus")), rowsOf(rows(account)))
    }
}

@Config(qualifiers = "w960dp-h540dp-land-television")
class VoucherActivationTest : AppTestBase() {

    /**
     * Follows the wizard's whole path: instructions and QR code first, then a voucher code the
     * server accepts, then back to the refreshed account screen.
     */
    @Test
    fun aVoucherActivatesItsProduct() {
        val account = openAccount()
        clickText(account, "Add subscription")
        // Opened through openStarted rather than follow, so the controller is kept for end below.
        val wizard = openStarted(ProductActivationWizardActivity::class.java)
        val steps = wizard.get()
        waitFor("the first step") { "I have a code" in texts(steps) }
        clickText(steps, "How to get a code")
        waitFor("the instructions") { texts(steps).any { it.endsWith("/device") } }
        // Texts 1 and 2 of the instructions step: the two phone numbers in one view, joined by a
        // newline, then the server's device page.
        assertEquals(listOf("+1 555 0100\n+1 555 0101", server.baseUrl() + "device"), texts(steps).subList(1, 3))
        val qr = steps.findViewById<ImageView>(R.id.qrCode)
        // The QR code is set on the view some time after the step shows, so the test waits for its
        // drawable.
        waitFor("the QR code") { qr.drawable != null }
        // The code must decode to exactly the address the instructions print.
        assertEquals(server.baseUrl() + "device", decodeQr(qr))

        enterCode(steps, "Proceed", "SPRT-4444-5555-6666")
        waitFor("the success step") { "Your product is active" in texts(steps) }
        // Exactly one voucher was spent, and it is the one typed.
        assertEquals(setOf("SPRT-4444-5555-6666"), server.spentVouchers)
        // Its check GIF is decoded and shown: a green check on a clear ground
        val check = steps.findViewById<GifImageView>(R.id.gifView).drawable as GifDrawable
        // The array is sized for 48 by 48 pixels, and its set of distinct values must be exactly
        // transparent and that one colour, with no other shades.
        assertEquals(setOf(0, 0xFF43A047.toInt()), IntArray(48 * 48).also { check.getPixels(it) }.toSet())
        // Back closes the wizard; the account then shows the product among the active ones
        steps.onBackPressed()
        // end copies the result code into the activity and runs pause, stop and destroy, as the
        // framework would after finish.
        end(wizard)
        // Before the refresh there are two rows, active and expired; a single row means the new
        // list has landed.
        waitFor("the account to refresh") { rowsOf(rows(account)).size == 1 }
        assertEquals(listOf("Active products" to listOf("Home TV", "Sport Plus")), rowsOf(rows(account)))
        // Text 5 is the active product count: 1 before the activation and 2 after.
        assertEquals("2", texts(account)[5])
    }

    /**
     * Reads the view's bitmap as ARGB ints and hands it to ZXing; PURE_BARCODE tells the reader
     * the image holds only the code. A bitmap without a readable code throws and fails the test.
     */
    private fun decodeQr(view: ImageView): String {
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}

@Config(qualifiers = "w960dp-h540dp-land-television")
class VoucherErrorTest : AppTestBase() {

    /**
     * Goes to the error step twice: first with an empty code, then with a well-formed code the
     * server does not know.
     */
    @Test
    fun emptyAndUnknownVouchersTakeTheErrorStepWithRetry() {
        val account = openAccount()
        clickText(account, "Add subscription")
        // follow is enough here, as the wizard is never ended.
        val steps = follow(ProductActivationWizardActivity::class.java)
        waitFor("the first step") { "I have a code" in texts(steps) }
        // The empty code is submitted from the first step's own action.
        enterCode(steps, "I have a code", "")
        waitFor("the error step") { "Enter a voucher code" in texts(steps) }
        // Trying again with a code the server does not know updates the same step
        enterCode(steps, "Try again", "ABCD-1234-ABCD-1234")
        waitFor("the new error") { "Unknown voucher code" in texts(steps) }
        // The whole screen now shows only the error step's four texts, so the earlier error text
        // is gone.
        assertEquals(listOf("Unknown voucher code", "Try again", "Re-enter your code and try again", "Back"), texts(steps))
        // Neither failed attempt spent a voucher on the server.
        assertTrue(server.spentVouchers.isEmpty())
    }
}

@Config(qualifiers = "w960dp-h540dp-land-television")
class VoucherMaskTest : AppTestBase() {

    @Test
    fun theCodeIsTypedOverTheMask() {
        val account = openAccount()
        clickText(account, "Add subscription")
        val steps = follow(ProductActivationWizardActivity::class.java)
        waitFor("the first step") { "I have a code" in texts(steps) }
        // The view that shows this title is itself the EditText that takes the code.
        val field = clickText(steps, "I have a code") as EditText
        // The hint shows the mask: four groups of four, with a separator between groups.
        assertEquals("****-****-****-****", field.hint)
        // A separator comes in once a character follows it, and goes with the character after it
        "HOME1".forEach { field.text.append(it) }
        assertEquals("HOME-1", field.text.toString())
        // Deleting the 1 also takes the separator before it, leaving no trailing separator.
        field.text.delete(field.text.length - 1, field.text.length)
        assertEquals("HOME", field.text.toString())
        // Characters beyond the mask are dropped
        "111122223333444".forEach { field.text.append(it) }
        assertEquals("HOME-1111-2222-3333", field.text.toString())
        // The masked code is what the server gets
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor("the activation") { server.spentVouchers.isNotEmpty() }
        assertEquals(setOf("HOME-1111-2222-3333"), server.spentVouchers)
    }
}

/** Signs in and opens the account screen from the main menu. */
private fun AppTestBase.openAccount(): Activity {
    signIn()
    val menu = openMenu()
    clickText(menu, "Account details")
    val account = follow(AccountInfoActivity::class.java)
    // The customer's name shows once the account data has loaded, so the returned activity is
    // ready to read.
    waitFor("the account card") { "Ada Lovelace" in texts(account) }
    return account
}

/** Opens the code field of the step's action with that title, types the code and confirms it. */
private fun enterCode(steps: Activity, title: String, code: String) {
    // The code field is reached by clicking the action's title; setText replaces its contents in
    // one change, unlike the one-character-at-a-time typing in VoucherMaskTest.
    val field = clickText(steps, title) as EditText
    field.setText(code)
    // Done on the field submits the code, as the keyboard's confirm key would.
    field.onEditorAction(EditorInfo.IME_ACTION_DONE)
}

/** The account screen's rows. */
private fun rows(account: Activity) = ((account as AccountInfoActivity).supportFragmentManager.fragments[0] as DetailsSupportFragment).adapter

/**
 * Ends a finished activity as Android does. Robolectric keeps the code given to setResult in its
 * shadow, while ActivityUtil reads it from the activity's own field, so it is put there first.
 */
internal fun <T : Activity> end(controller: ActivityController<T>) {
    // Reflection reaches Activity's private mResultCode and sets it from the shadow's copy before
    // the lifecycle runs.
    Activity::class.java.getDeclaredField("mResultCode").apply { isAccessible = true }
            .setInt(controller.get(), shadowOf(controller.get()).resultCode)
    // The order matters: pause, then stop, then destroy, as the framework takes down a finishing
    // activity.
    controller.pause().stop().destroy()
}

/** As follow(), keeping the activity's controller, so that the test can end it as Android does. */
internal fun <T : Activity> AppTestBase.openStarted(type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type, startedIntent(type)).setup()
