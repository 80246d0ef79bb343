/*
 * Draws RINGS concentric circles whose radius and transparency come from one animated phase. The
 * animator runs only while the view is attached, storing each frame's value and invalidating.
 * onDraw places the rings a third of a cycle apart, so with a 2000 ms cycle a ring restarts at
 * half size about every 667 ms.
 */
package com.zero.xbzx.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/** Rings that spread from the centre and fade, over and over, in the colour given with [setBgColor]. */
class RippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = Color.parseColor("#f5FB8875")
    private var phase = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    fun setBgColor(color: Int) {
        this.color = color
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val max = minOf(width, height) / 2f
        if (max <= 0f) return
        for (ring in 0 until RINGS) {
            // At phase 0.8 the three rings sit at 0.8, 0.133 and 0.467 of their growth.
            val f = (phase + ring.toFloat() / RINGS) % 1f
            paint.color = color
            // Each ring fades from the colour's own alpha to 0 as its radius grows from half to
            // all of half the shorter side.
            paint.alpha = ((1f - f) * Color.alpha(color)).toInt()
            canvas.drawCircle(width / 2f, height / 2f, max * (0.5f + 0.5f * f), paint)
        }
    }

    private companion object {
        const val RINGS = 3
    }
}
