/*
 * Handles a dialog button press by asking for external storage read and write permissions and,
 * once both are granted, starting an APK download from the store URL kept in preferences. The task
 * is stored on the shared online fragment, so a press while one is pending or running starts
 * nothing.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import androidx.fragment.app.FragmentActivity

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.ApkDownloadTask
import com.belvofen.webtv.client.android.util.Permissions

class MainMenuFragmentOnlineDownloadStore(private val online: MainMenuFragmentOnline,
                                         private val activity: FragmentActivity,
                                         private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The callback gets granted and refused sets; a single refused permission takes the else
        // branch.
        Permissions.request(online, arrayOf("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) { _: Set<String>, refused: Set<String> ->
            if (refused.isEmpty()) {
                // Start a new download only when none is running
                if (online.task?.status == null || online.task?.status == AsyncTask.Status.FINISHED) {
                    // blockingFirst waits on the calling thread for the first stored URL value
                    // before the task is built.
                    online.task = ApkDownloadTask(activity, Preferences[context].storeApkUrl.blockingFirst()).execute()
                }
            } else {
                context.toast(R.string.permission_denied)
            }
        }
    }
}
