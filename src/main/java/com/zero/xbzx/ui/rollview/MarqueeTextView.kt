/*
 * Holds one single-line TextView per string in a ViewFlipper and slides them upward every 3
 * seconds. Setting new texts stops flipping, rebuilds the lines and restarts flipping only when
 * there is more than one line.
 */
package com.zero.xbzx.ui.rollview

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper

/** Lines of text that roll up one after another every 3 seconds; a tap reports the line shown. */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {
    /**
     * Read only when lines are added, so call setItemWidth before setTextArraysAndClickListener;
     * existing lines keep their width.
     */
    private var itemWidth = LayoutParams.WRAP_CONTENT

    init {
        flipInterval = 3000
        // A line slides in from one own height below and leaves one height above, over 500 ms
        // each.
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    /** The width of each line in px, or -1 to fill the view. */
    fun setItemWidth(width: Int) {
        itemWidth = width
    }

    fun setTextArraysAndClickListener(texts: Array<String>, listener: MarqueeTextViewClickListener?) {
        // Stopping first keeps the old flip timer from running while the lines are rebuilt.
        stopFlipping()
        removeAllViews()
        texts.forEachIndexed { index, text ->
            val line = TextView(context).apply {
                this.text = text
                // The tag carries the line's index for the click listener.
                tag = index
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_VERTICAL
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                setTextColor(Color.parseColor("#666666"))
                if (listener != null) setOnClickListener { listener.onClick(it) }
            }
            addView(line, FrameLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT))
        }
        // A single line, or none, is left still.
        if (texts.size > 1) startFlipping()
    }

    private fun slide(from: Float, to: Float) = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, from, TranslateAnimation.RELATIVE_TO_SELF, to
    ).apply { duration = 500 }
}
