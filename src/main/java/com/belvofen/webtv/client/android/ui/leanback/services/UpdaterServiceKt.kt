@file:JvmName("UpdaterServiceKt")

package com.belvofen.webtv.client.android.ui.leanback.services

import android.net.Uri
import android.os.Environment
import android.util.Log
import com.belvofen.webtv.client.android.data.ApiClient
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.util.getMd5
import com.belvofen.webtv.client.api.entities.common.OtaInfo
import java.io.File

fun OtaInfo.getDownloadedFile() = File(Environment.getExternalStorageDirectory(), "update")

fun OtaInfo.checkFile() = try {
    val file = getDownloadedFile()
    if (file.exists()) {
        val md5 = file.getMd5().lowercase()
        (md5 == this.hash).also {
            if (!it) Log.w("Updater", "MD5 mismatch: expected ${this.hash} got $md5")
        }
    } else {
        false
    }
} catch (_: Throwable) {
    false
}

fun OtaInfo.getFileUrl(): String? {
    val uri = Uri.parse(file)
    val build = Uri.Builder()
    build.scheme(uri.scheme ?: Uri.parse(Preferences[ApiClient.context].updaterUrl.blockingFirst()).scheme)
    build.encodedAuthority(uri.encodedAuthority ?: Uri.parse(Preferences[ApiClient.context].updaterUrl.blockingFirst()).encodedAuthority)
    if (uri.pathSegments.size > 0) {
        // A bare file name is resolved under the app's OTA directory
        if (uri.pathSegments.size == 1) build
            .appendPath("ota")
            .appendPath("app")
            .appendPath("android")
            .appendPath(ApiClient.context.packageName)
            .appendPath(uri.lastPathSegment!!)
        else build.path(uri.path)
    } else return null
    return build.build().toString()
}
