// Stand-in for libjepgturbo's synchronous compressor (com.medivh.libjepgturbo.jepgcompress): re-encodes a picture as JPEG with Android's Bitmap encoder.
package com.medivh.libjepgturbo.jepgcompress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

object BitmapCompress {
    private const val QUALITY = 80
    private val counter = AtomicInteger()

    /**
     * Writes source as a JPEG into outDir, upright (EXIF rotation applied) and scaled down to fit a
     * maxWidth x maxHeight box in either orientation (the long side within the larger bound, the
     * short side within the smaller). Returns the new file; throws IOException when source cannot
     * be read or the result cannot be written.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun compress(source: File, outDir: File, maxWidth: Int, maxHeight: Int): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not a picture: ${source.absolutePath}")
        val longBound = Math.max(maxWidth, maxHeight)
        val shortBound = Math.min(maxWidth, maxHeight)
        val longSide = Math.max(bounds.outWidth, bounds.outHeight)
        val shortSide = Math.min(bounds.outWidth, bounds.outHeight)
        var sample = 1
        while (longSide / (sample * 2) >= longBound && shortSide / (sample * 2) >= shortBound) sample *= 2
        val decoded = BitmapFactory.decodeFile(source.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("cannot decode ${source.absolutePath}")
        val scale = Math.min(1f, Math.min(
            longBound.toFloat() / Math.max(decoded.width, decoded.height),
            shortBound.toFloat() / Math.min(decoded.width, decoded.height)
        ))
        val matrix = Matrix()
        if (scale < 1f) matrix.postScale(scale, scale)
        val degrees = exifDegrees(source)
        if (degrees != 0) matrix.postRotate(degrees.toFloat())
        val output = if (matrix.isIdentity) decoded
        else Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        if (!outDir.exists() && !outDir.mkdirs()) throw IOException("cannot create ${outDir.absolutePath}")
        val target = File(outDir, "jpeg_${System.currentTimeMillis()}_${counter.incrementAndGet()}.jpg")
        try {
            FileOutputStream(target).use { out ->
                if (!output.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) throw IOException("JPEG encoding failed")
            }
        } finally {
            if (output !== decoded) output.recycle()
            decoded.recycle()
        }
        return target
    }

    private fun exifDegrees(file: File): Int = try {
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }
}
