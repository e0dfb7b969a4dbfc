@file:JvmName("BarcodeUtilKt")

package com.belvofen.webtv.client.android.util

import android.widget.ImageView

/**
 * post defers the work, so width and height are read after pending layout rather than at call
 * time.
 */
fun ImageView.setQRCode(data: String) = post {
    async {
        setImageBitmap(await { BarcodeUtil.makeQRCode(data, width, height) })
    }
}
