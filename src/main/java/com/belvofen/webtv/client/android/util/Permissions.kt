/*
 * Checks Android runtime permissions and, for any not already held, asks the user through a hidden
 * host. The host is a bare activity when the caller has only a Context, or an invisible dialog
 * fragment when it has a FragmentActivity, a support Fragment, a platform Fragment or an Activity.
 * Each request overload splits the input into held and missing permissions with
 * checkSelfPermission and answers at once if nothing is missing. Otherwise it hands only the
 * missing names to the host, which calls requestPermissions in onCreate and, in
 * onRequestPermissionsResult, sorts the answers and returns them merged with the already-held set.
 * The Context path links the activity back to its caller through a static map keyed by a random
 * UUID, because an Intent cannot carry a lambda.
 */
package com.belvofen.webtv.client.android.util

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.core.content.ContextCompat
import android.view.Window
import android.view.WindowManager
import com.belvofen.webtv.client.android.ui.util.runOnUI
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

object Permissions {

    // Posts the request to the UI thread and blocks the caller until the result is available
    fun requestBlocking(context: Context, vararg permissions: String) =
        FutureValue<Result>().also { runOnUI { request(context, arrayOf(*permissions)) { granted, denied -> it.set(Result(granted, denied)) } } }.get()

    /**
     * Works from any Context, so the prompt runs in PermissionsActivity, started with
     * FLAG_ACTIVITY_NEW_TASK because context need not be an Activity. Example: asking for CAMERA
     * and RECORD_AUDIO while holding only CAMERA sends just RECORD_AUDIO to the activity, and the
     * callback gets granted = {CAMERA} plus whatever the user allows.
     */
    fun request(context: Context, permissions: Array<String>, onResult: (Set<String>, Set<String>) -> Unit) {
        val granted = HashSet<String>()
        val denied = HashSet<String>()
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED) {
                granted.add(it)
            } else {
                denied.add(it)
            }
        }
        if (denied.isEmpty()) {
            onResult(granted, denied)
        } else {
            // The key is the only link between this callback and the activity instance; the entry
            // stays in callBacks until that activity's result handler removes it.
            val key = UUID.randomUUID().toString()
            // Already-held permissions are added back here because the activity only sees and
            // reports the missing ones.
            PermissionsActivity.callBacks[key] = { g, d ->
                onResult(g.plus(granted), d)
            }
            val intent = Intent(context, PermissionsActivity::class.java)
            intent.putExtra("permissions", denied.toTypedArray())
            intent.putExtra("key", key)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Shows PermissionsDialogCompat on the activity's supportFragmentManager; unlike the platform
     * Activity overload, there is no SDK_INT check here.
     */
    fun request(activity: FragmentActivity, permissions: Array<String>, onResult: (Set<String>, Set<String>) -> Unit) {
        val granted = HashSet<String>()
        val denied = HashSet<String>()
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED) {
                granted.add(it)
            } else {
                denied.add(it)
            }
        }
        if (denied.isEmpty()) {
            onResult(granted, denied)
        } else {
            val dialog = PermissionsDialogCompat()
            dialog.arguments = Bundle().apply {
                putStringArray("permissions", denied.toTypedArray())
            }
            dialog.callBack = { g, d ->
                onResult(granted + g, d)
            }
            // The tag is the class name, so concurrent requests share one tag, but each dialog
            // instance keeps its own callBack.
            dialog.show(activity.supportFragmentManager, dialog.javaClass.name)
        }
    }

    fun request(fragment: Fragment, permissions: Array<String>, onResult: (Set<String>, Set<String>) -> Unit) {
        val granted = HashSet<String>()
        val denied = HashSet<String>()
        permissions.forEach {
            // A detached fragment has no context, so this throws before any dialog is shown or any
            // callback runs.
            if (ContextCompat.checkSelfPermission(fragment.context ?: throw IllegalStateException("$fragment not attached"), it) == PackageManager.PERMISSION_GRANTED) {
                granted.add(it)
            } else {
                denied.add(it)
            }
        }
        if (denied.isEmpty()) {
            onResult(granted, denied)
        } else {
            val dialog = PermissionsDialogCompat()
            dialog.arguments = Bundle().apply {
                putStringArray("permissions", denied.toTypedArray())
            }
            dialog.callBack = { g, d ->
                onResult(granted + g, d)
            }
            // The child fragment manager ties the dialog's lifetime to this fragment rather than
            // to its activity.
            dialog.show(fragment.childFragmentManager, dialog.javaClass.name)
        }
    }

    fun request(fragment: android.app.Fragment, permissions: Array<String>, onResult: (Set<String>, Set<String>) -> Unit) {
        // Below M there are no runtime prompts, so every requested name is reported granted and
        // denied is empty; this branch also keeps the M-only PermissionsDialog from being created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onResult(permissions.toSet(), emptySet())
        } else {
            val granted = HashSet<String>()
            val denied = HashSet<String>()
            permissions.forEach {
                if (ContextCompat.checkSelfPermission(fragment.context
                    ?: throw IllegalStateException("$fragment not attached"), it) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(it)
                } else {
                    denied.add(it)
                }
            }
            if (denied.isEmpty()) {
                onResult(granted, denied)
            } else {
                val dialog = PermissionsDialog()
                dialog.arguments = Bundle().apply {
                    putStringArray("permissions", denied.toTypedArray())
                }
                dialog.callBack = { g, d ->
                    onResult(granted + g, d)
                }
                dialog.show(fragment.childFragmentManager, dialog.javaClass.name)
            }
        }
    }

    fun request(activity: Activity, permissions: Array<String>, onResult: (Set<String>, Set<String>) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onResult(permissions.toSet(), emptySet())
        } else {
            val granted = HashSet<String>()
            val denied = HashSet<String>()
            permissions.forEach {
                if (ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(it)
                } else {
                    denied.add(it)
                }
            }
            if (denied.isEmpty()) {
                onResult(granted, denied)
            } else {
                val dialog = PermissionsDialog()
                dialog.arguments = Bundle().apply {
                    putStringArray("permissions", denied.toTypedArray())
                }
                dialog.callBack = { g, d ->
                    onResult(granted + g, d)
                }
                // The platform fragmentManager is used because PermissionsDialog extends
                // android.app.DialogFragment.
                dialog.show(activity.fragmentManager, dialog.javaClass.name)
            }
        }
    }

    /**
     * Sets no layout; it exists only to issue requestPermissions and relay the answer to the
     * callback stored under its key.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    class PermissionsActivity : Activity() {

        companion object {

            /**
             * Shared by every instance for the life of the process; request(Context, ...) adds
             * entries and onRequestPermissionsResult removes them.
             */
            val callBacks = HashMap<String, (Set<String>, Set<String>) -> Unit>()
        }

        val permissions get() = intent.getStringArrayExtra("permissions")
        val key get() = intent.getStringExtra("key") ?: ""

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Request code 0 is not checked when the result arrives.
            requestPermissions(permissions, 0)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                                grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // The activity finishes before the callback runs, and remove() ensures a key's
            // callback fires at most once.
            finish()

            callBacks.remove(key)?.apply {
                val granted = HashSet<String>()
                val denied = HashSet<String>()
                // The permissions and grantResults arrays are read in parallel by index. If the
                // prompt is cancelled and both are empty, the callback gets two empty sets, so the
                // caller sees only the permissions that were already held.
                permissions.forEachIndexed { index, s ->
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(s)
                    } else {
                        denied.add(s)
                    }
                }
                invoke(granted, denied)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    class PermissionsDialog : DialogFragment() {

        /**
         * This callback is not saved in arguments, so a dialog the system recreates keeps this
         * no-op and its result is dropped.
         */
        var callBack: (Set<String>, Set<String>) -> Unit = { _, _ -> }

        /**
         * The names come from the arguments Bundle set by request; if they are missing, the
         * permission list is empty.
         */
        private val permissions get() = arguments?.getStringArray("permissions") ?: emptyArray()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The permission request starts as soon as the fragment is created; the dialog only
            // serves as the host that receives the result.
            requestPermissions(permissions, 0)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                                grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            val granted = HashSet<String>()
            val denied = HashSet<String>()
            for (index in permissions.indices) {
                val permission = permissions[index]
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission)
                } else {
                    denied.add(permission)
                }
            }
            // The callback runs before dismiss, while the fragment is still attached.
            callBack(granted, denied)
            dismiss()
        }

        /**
         * The dialog has no title, no dimming and a transparent background, so nothing visible
         * covers the screen while the system prompt is shown.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }
    }

    /**
     * Same flow as PermissionsDialog but on the androidx DialogFragment and without the
     * RequiresApi marker; it is used by the FragmentActivity and support Fragment overloads.
     */
    class PermissionsDialogCompat : androidx.fragment.app.DialogFragment() {

        var callBack: (Set<String>, Set<String>) -> Unit = { _, _ -> }

        private val permissions get() = arguments?.getStringArray("permissions") ?: emptyArray()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestPermissions(permissions, 0)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                                grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            val granted = HashSet<String>()
            val denied = HashSet<String>()
            for (index in permissions.indices) {
                val permission = permissions[index]
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission)
                } else {
                    denied.add(permission)
                }
            }
            // As in PermissionsDialog, the caller gets the sorted answer before the dialog is
            // dismissed.
            callBack(granted, denied)
            dismiss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The dialog stays invisible: no title, no dim behind it and a transparent window
            // background.
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }
    }

    /**
     * requestBlocking returns this pair; denied is empty when every requested name ends up
     * granted.
     */
    data class Result(val granted: Set<String>, val denied: Set<String>)
}
