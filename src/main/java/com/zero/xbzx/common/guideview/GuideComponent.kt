/*
 * Builds the guides' default button in code: white 15sp text in a 1dp white outline with 18dp
 * corners, placed below the target.
 */
package com.zero.xbzx.common.guideview

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zero.xbzx.util.IntentUtils

/** The guides' "我知道了" button, below the target; tapping it closes the guide. */
open class GuideComponent : Component {
    override fun getView(inflater: LayoutInflater): View {
        val context = inflater.context
        // Converts dp to px for this context, so padding, stroke and radius keep their size across
        // densities.
        fun dp(v: Float) = IntentUtils.dpToPx(context, v)
        return TextView(context).apply {
            text = "我知道了"
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(Color.WHITE)
            setPadding(dp(20f).toInt(), dp(8f).toInt(), dp(20f).toInt(), dp(8f).toInt())
            background = GradientDrawable().apply {
                setStroke(dp(1f).toInt(), Color.WHITE)
                cornerRadius = dp(18f)
            }
        }
    }

    /**
     * Subclasses such as CameraGuideComponent override this to sit above the target.
     */
    override fun isAboveTarget(): Boolean = false
}
