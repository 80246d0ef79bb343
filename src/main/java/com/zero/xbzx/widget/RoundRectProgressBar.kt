/*
 * Draws a full-width rounded track, then a rounded bar whose width is progress/max of the view's
 * width; the setters only store values and invalidate.
 */
package com.zero.xbzx.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A horizontal progress bar with round ends: a light track and the filled part for progress / max. */
class RoundRectProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE7D6") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF8A3D") }
    private val rect = RectF()
    private var max = 100f
    private var progress = 0f

    fun setMax(max: Float) {
        // A max of 0 or less becomes 1, so the division in onDraw never divides by zero.
        this.max = if (max > 0f) max else 1f
        invalidate()
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, r, r, trackPaint)
        // Progress is clamped to 0..max: with max 100 and width 300, progress 40 gives a 120px bar
        // and progress 150 fills all 300.
        val filled = width * (progress.coerceIn(0f, max) / max)
        if (filled > 0f) {
            // The bar is at least as wide as it is tall, so small progress still shows a full
            // round cap: with height 20, a 5px fill draws 20px.
            rect.set(0f, 0f, maxOf(filled, height.toFloat()), height.toFloat())
            canvas.drawRoundRect(rect, r, r, progressPaint)
        }
    }
}
