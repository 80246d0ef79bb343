// Stand-in for Skeleton com.ethanhua.skeleton.ViewSkeletonScreen: puts a placeholder layout, with a moving shimmer, in place of a view until hide().
package com.ethanhua.skeleton

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

/**
 * show(): the placeholder takes the target view's place in its parent (same index and layout
 * params) while the target stays there hidden, so the views inside it can still be found and set;
 * when the target has no parent but is a ViewGroup, the placeholder covers it as its top child.
 * hide(): the target shows again.
 */
class ViewSkeletonScreen private constructor(builder: Builder) : SkeletonScreen {

    private val target: View = builder.view
    private val layoutRes = builder.layoutRes
    private val shimmer = builder.shimmer
    private val shimmerColor = builder.shimmerColor
    private val duration = builder.duration
    private val angle = builder.angle
    private var skeleton: View? = null
    private var coveringTarget = false
    private var targetVisibility = View.VISIBLE

    override fun show() {
        if (skeleton != null) return
        val context = target.context
        val placeholder = if (shimmer) {
            ShimmerLayout(context, shimmerColor, duration, angle).apply {
                LayoutInflater.from(context).inflate(layoutRes, this, true)
            }
        } else {
            LayoutInflater.from(context).inflate(layoutRes, FrameLayout(context), false)
        }
        val parent = target.parent as? ViewGroup
        if (parent != null) {
            val index = parent.indexOfChild(target)
            target.layoutParams?.let { placeholder.layoutParams = it }
            targetVisibility = target.visibility
            // The target is only set to GONE, not removed from its parent as the library's
            // ViewSkeletonScreen does when it swaps the views, so the target keeps its place and
            // children while hidden. hide() then restores the visibility saved just above instead
            // of adding the view back.
            target.visibility = View.GONE
            parent.addView(placeholder, index)
            coveringTarget = false
        } else if (target is ViewGroup) {
            target.addView(placeholder, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            coveringTarget = true
        } else {
            return
        }
        skeleton = placeholder
    }

    override fun hide() {
        val placeholder = skeleton ?: return
        skeleton = null
        (placeholder as? ShimmerLayout)?.stop()
        val parent = placeholder.parent as? ViewGroup ?: return
        parent.removeView(placeholder)
        if (!coveringTarget) target.visibility = targetVisibility
    }

    class Builder(internal val view: View) {
        internal var layoutRes = 0
        internal var shimmer = true
        internal var shimmerColor = Color.parseColor("#A0F0F0F0")
        internal var duration = 1000
        internal var angle = 20

        fun load(@LayoutRes skeletonLayoutResID: Int): Builder = apply { layoutRes = skeletonLayoutResID }
        fun color(@ColorRes shimmerColor: Int): Builder = apply { this.shimmerColor = ContextCompat.getColor(view.context, shimmerColor) }
        fun shimmer(shimmer: Boolean): Builder = apply { this.shimmer = shimmer }
        fun duration(shimmerDuration: Int): Builder = apply { duration = shimmerDuration }
        fun angle(shimmerAngle: Int): Builder = apply { angle = shimmerAngle }

        fun show(): ViewSkeletonScreen = ViewSkeletonScreen(this).also { it.show() }
    }

    /** Draws a band of the shimmer colour, tilted by angle degrees, sweeping across once per duration ms while attached. */
    private class ShimmerLayout(
        context: Context,
        color: Int,
        private val duration: Int,
        private val angle: Int
    ) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val matrix = Matrix()
        private var animator: ValueAnimator? = null
        private var progress = 0f
        private val bandColor = color
        private val clear = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))

        init {
            setWillNotDraw(false)
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            start()
        }

        override fun onDetachedFromWindow() {
            stop()
            super.onDetachedFromWindow()
        }

        fun start() {
            if (animator != null || duration <= 0) return
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = this@ShimmerLayout.duration.toLong()
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        }

        fun stop() {
            animator?.cancel()
            animator = null
        }

        override fun dispatchDraw(canvas: Canvas) {
            super.dispatchDraw(canvas)
            if (width == 0 || height == 0) return
            val band = width / 3f
            paint.shader = LinearGradient(0f, 0f, band, 0f, intArrayOf(clear, bandColor, clear), null, Shader.TileMode.CLAMP)
            matrix.reset()
            matrix.setRotate(angle.toFloat())
            matrix.postTranslate(-band + progress * (width + band), 0f)
            paint.shader.setLocalMatrix(matrix)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
