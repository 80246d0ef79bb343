package com.zero.xbzx.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.ui.RoundImageView
import com.zero.xbzx.util.IntentUtils

/** A row of round member avatars, each overlapping the one before by a third; at most [MAX_SHOWN] are shown. */
class FoldMemberLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun setMemberUrls(urls: List<String?>?) {
        removeAllViews()
        val size = IntentUtils.dpToPx(context, 24f).toInt()
        val step = size * 2 / 3
        urls.orEmpty().take(MAX_SHOWN).forEachIndexed { index, url ->
            val avatar = RoundImageView(context)
            addView(avatar, LayoutParams(size, size).apply { leftMargin = index * step })
            ImageLoader.load(url, avatar)
        }
    }

    private companion object {
        const val MAX_SHOWN = 5
    }
}
