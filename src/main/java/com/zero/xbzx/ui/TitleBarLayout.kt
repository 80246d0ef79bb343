/*
 * Builds a title bar in code as three children of a FrameLayout. On the left is a row with a
 * tinted back icon and a hidden title; in the middle is a single-line title read from
 * android:text; on the right is a row with a hidden text and a hidden icon. Only the views are
 * created here; callers set text, icons, visibility and click handling through the public view
 * properties.
 */
package com.zero.xbzx.ui

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.zero.xbzx.util.IntentUtils

/**
 * A screen's title bar: a back icon (and optional title) on the left, the title (android:text) in the centre,
 * an optional text or icon on the right. The views are built in code; callers reach them through the properties.
 */
class TitleBarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned once in init; all but the back icon and the centre title start GONE, so callers
     * must make them visible.
     */
    val leftIconView: ImageView
    val leftTitleView: TextView
    val centerTitleView: TextView
    val rightTitleView: TextView
    val rightIconView: ImageView

    init {
        // One 12dp inset in pixels (36 at density 3.0), used around both icons and beside the
        // right text.
        val pad = IntentUtils.dpToPx(context, 12f).toInt()

        val left = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        leftIconView = ImageView(context).apply {
            id = com.zero.xbzx.R.id.custom_title_bar_left_icon
            setImageDrawable(AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material))
            setColorFilter(Color.parseColor("#333333"))
            setPadding(pad, pad, pad, pad)
            contentDescription = "返回"
        }
        leftTitleView = textView(16f).apply { visibility = View.GONE }
        left.addView(leftIconView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        left.addView(leftTitleView)
        // The left row is as wide as its content, fills the bar's height and is pinned to the
        // start edge.
        addView(left, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))

        centerTitleView = textView(18f).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        // A one-element attribute array, so the title is at index 0; getText gives null when the
        // layout sets no android:text, and the TypedArray must be recycled after reading.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        centerTitleView.text = a.getText(0)
        a.recycle()
        // As a direct FrameLayout child with CENTER gravity, the title is centred on the whole
        // bar, not between the side rows.
        addView(centerTitleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        val right = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        rightTitleView = textView(15f).apply {
            visibility = View.GONE
            setPadding(pad, 0, pad, 0)
        }
        rightIconView = ImageView(context).apply {
            visibility = View.GONE
            setPadding(pad, pad, pad, pad)
        }
        right.addView(rightTitleView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        right.addView(rightIconView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(right, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    /**
     * Shared look for the three text views; only the size differs.
     */
    private fun textView(sizeSp: Float) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(Color.parseColor("#333333"))
        gravity = Gravity.CENTER
    }
}
