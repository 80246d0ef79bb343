package com.zero.xbzx.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/** Bitmaps for sharing: draw a View, save as JPEG, read back, and make the small thumbnail WeChat wants. */
object ImageUtils {
    private const val THUMB_SIZE = 150
    private const val THUMB_MAX_BYTES = 32 * 1024

    /** Draws [view] as laid out on a white background. */
    @JvmStatic
    fun viewToBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /** Writes [bitmap] to [file] as JPEG (quality 100); false when there is no bitmap or the write fails. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, file: File): Boolean {
        if (bitmap == null) return false
        file.parentFile?.mkdirs()
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } catch (e: java.io.IOException) {
            false
        }
    }

    @JvmStatic
    fun decodeFile(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /** PNG bytes of [bitmap]. */
    @JvmStatic
    fun bitmapToBytes(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /** A JPEG thumbnail (at most 150 px a side, under 32 KB) of the image at [path]; empty when it cannot be read. */
    @JvmStatic
    fun getThumbData(path: String): ByteArray {
        val source = BitmapFactory.decodeFile(path) ?: return ByteArray(0)
        val scale = THUMB_SIZE.toFloat() / maxOf(source.width, source.height)
        val thumb = if (scale < 1f) {
            Bitmap.createScaledBitmap(source, maxOf((source.width * scale).toInt(), 1), maxOf((source.height * scale).toInt(), 1), true)
        } else source
        var quality = 90
        var bytes: ByteArray
        do {
            val out = ByteArrayOutputStream()
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bytes = out.toByteArray()
            quality -= 10
        } while (bytes.size > THUMB_MAX_BYTES && quality > 10)
        return bytes
    }
}
