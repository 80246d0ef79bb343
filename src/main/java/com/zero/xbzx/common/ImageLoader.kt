package com.zero.xbzx.common

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.zero.xbzx.widget.RoundCorners

/** Loads network images into ImageViews with Glide, showing [placeholder] while loading and on failure. */
object ImageLoader {
    @JvmStatic
    @JvmOverloads
    fun load(url: String?, imageView: ImageView, placeholder: Int = 0) {
        val request = Glide.with(imageView).load(url)
        if (placeholder != 0) {
            request.placeholder(placeholder).error(placeholder).into(imageView)
        } else {
            request.into(imageView)
        }
    }

    /** As [load], cropped to the view and with corners of [radiusPx] rounded. */
    @JvmStatic
    @JvmOverloads
    fun loadRounded(
        url: String?, imageView: ImageView, radiusPx: Int,
        cornerType: RoundCorners.CornerType = RoundCorners.CornerType.ALL, placeholder: Int = 0
    ) {
        val request = Glide.with(imageView).load(url).transform(CenterCrop(), RoundCorners(radiusPx, cornerType))
        if (placeholder != 0) {
            request.placeholder(placeholder).error(placeholder).into(imageView)
        } else {
            request.into(imageView)
        }
    }
}
