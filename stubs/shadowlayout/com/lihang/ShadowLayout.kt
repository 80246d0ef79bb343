// Stand-in for lihang ShadowLayout com.lihang.ShadowLayout: a FrameLayout that draws a soft rounded shadow around its content.
package com.lihang

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The content is inset by the shadow's reach on every side; a white rounded card with a grey blurred
 * shadow is drawn behind it.
 */
open class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val cornerRadius = 8f * density
    private val shadowLimit = 5f * density
    private val shadowColor = Color.parseColor("#2a000000")
    private val layoutBackground = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val card = RectF()

    init {
        setWillNotDraw(false)
        // The blurred shadow needs software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        val pad = shadowLimit.toInt()
        setPadding(pad, pad, pad, pad)
    }

    override fun onDraw(canvas: Canvas) {
        card.set(shadowLimit, shadowLimit, width - shadowLimit, height - shadowLimit)
        if (card.width() > 0 && card.height() > 0) {
            paint.color = layoutBackground
            paint.setShadowLayer(shadowLimit, 0f, 0f, shadowColor)
            canvas.drawRoundRect(card, cornerRadius, cornerRadius, paint)
        }
        super.onDraw(canvas)
    }
}
