/*
 * Rounds bitmap corners for Glide. transform draws the source through a clamping BitmapShader into
 * a pooled ARGB_8888 bitmap of the same size, painting only inside a round rectangle, so the
 * corners stay transparent. equals, hashCode and updateDiskCacheKey all combine the ID, radius and
 * corner type, so Glide can tell results of different radii apart in its caches.
 */
package com.zero.xbzx.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/** A Glide transformation that rounds the image's corners with [radius] pixels. */
class RoundCorners(private val radius: Int, private val cornerType: CornerType = CornerType.ALL) :
    BitmapTransformation() {

    enum class CornerType { ALL }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The result keeps the source's size; outWidth and outHeight are not read.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Marks the bitmap as having alpha so the undrawn corners stay transparent when shown or
        // encoded.
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = radius.toFloat()
        Canvas(result).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, paint)
        return result
    }

    override fun equals(other: Any?): Boolean =
        other is RoundCorners && other.radius == radius && other.cornerType == cornerType

    override fun hashCode(): Int = ID.hashCode() * 31 + radius * 7 + cornerType.ordinal

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
        // Eight bytes: the radius, then the corner type's ordinal, each as a 4-byte big-endian
        // int.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(cornerType.ordinal).array())
    }

    private companion object {
        const val ID = "com.zero.xbzx.widget.RoundCorners"
    }
}
