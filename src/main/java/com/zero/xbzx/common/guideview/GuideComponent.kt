package com.zero.xbzx.common.guideview

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

/** The guides' "我知道了" button, below the target; tapping it closes the guide. */
open class GuideComponent : Component {
    override fun getView(inflater: LayoutInflater): View {
        val context = inflater.context
        val density = context.resources.displayMetrics.density
        return TextView(context).apply {
            text = "我知道了"
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(Color.WHITE)
            setPadding((20 * density).toInt(), (8 * density).toInt(), (20 * density).toInt(), (8 * density).toInt())
            background = GradientDrawable().apply {
                setStroke((1 * density).toInt(), Color.WHITE)
                cornerRadius = 18 * density
            }
        }
    }

    override fun isAboveTarget(): Boolean = false
}
