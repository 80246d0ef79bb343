// Stand-in for lib_zxing com.uuzuche.lib_zxing.activity.CodeUtils: draws a QR code bitmap with com.google.zxing:core.
package com.uuzuche.lib_zxing.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object CodeUtils {

    /**
     * QR code of text, w x h pixels, black on white. With a logo the code uses the highest error
     * correction and the logo is drawn in the middle at a fifth of the code's width. Null when the
     * text is empty or cannot be encoded.
     */
    @JvmStatic
    fun createImage(text: String?, w: Int, h: Int, logo: Bitmap?): Bitmap? {
        if (text.isNullOrEmpty() || w <= 0 || h <= 0) return null
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.ERROR_CORRECTION to if (logo != null) ErrorCorrectionLevel.H else ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1
        )
        val matrix = try {
            QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints)
        } catch (e: WriterException) {
            return null
        }
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                pixels[y * w + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        if (logo != null && logo.width > 0 && logo.height > 0) {
            val logoW = w / 5
            val logoH = logoW * logo.height / logo.width
            val left = (w - logoW) / 2
            val top = (h - logoH) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + logoW, top + logoH), null)
        }
        return bitmap
    }
}
