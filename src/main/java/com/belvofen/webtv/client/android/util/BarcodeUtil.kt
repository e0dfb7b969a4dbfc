package com.belvofen.webtv.client.android.util

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.util.EnumMap

/**
 * Barcode creation utility.
 */
object BarcodeUtil {

    /**
     * Creates a bitmap image containing a QR code.
     *
     * @param text   Data to encode.
     * @param width  Image width.
     * @param height Image height.
     * @return Bitmap with the resulting QR code, or null if encoding failed.
     */
    fun makeQRCode(
        text: String, width: Int, height: Int
    ): Bitmap? {
        return try {
            val codeWriter = QRCodeWriter()
            // CHARACTER_SET lets non-ASCII text encode as UTF-8. MARGIN 0 drops the quiet zone, so
            // the code fills the whole bitmap.
            val hints: MutableMap<EncodeHintType, Any> = EnumMap(
                EncodeHintType::class.java
            )
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 0
            val byteMatrix = codeWriter.encode(text, BarcodeFormat.QR_CODE, width, height, hints)
            // RGB_565 has no alpha channel and uses 2 bytes per pixel.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bmp.setPixel(x, y, if (byteMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            bmp
        } catch (e: WriterException) {
            Log.e("BarcodeUtil", "makeQRCode", e)
            null
        }
    }

}

/**
 * post defers the work, so width and height are read after pending layout rather than at call
 * time.
 */
fun ImageView.setQRCode(data: String) = post {
    async {
        setImageBitmap(await { BarcodeUtil.makeQRCode(data, width, height) })
    }
}
