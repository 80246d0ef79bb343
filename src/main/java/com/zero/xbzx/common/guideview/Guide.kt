/*
 * Shows a guide over an Activity's window. A [GuideBuilder] fills a [Config]. [show] finds the
 * target, works out the hole from the target's position relative to the decor view, builds a
 * [MaskView] that paints the mask around that hole, places the tip and components beside it, and
 * adds the mask to the decor view. The [mask] field holds the shown view; [dismiss] clears it,
 * removes the view (at once or after the exit animation) and tells the listener. A target not laid
 * out yet defers [show] until its next layout.
 */
package com.zero.xbzx.common.guideview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

/**
 * A first-use guide: a dark mask over the Activity with a hole around the target view and the components placed
 * above or below it. A tap on the highlighted target or on a component closes it, as does any tap with
 * auto-dismiss, or a tap outside with outside-touch-dismiss; Back closes it only when cancelable.
 */
class Guide internal constructor(private val config: Config) {
    /**
     * A data class so that createGuide can copy it; that copy is shallow, so the components list
     * is copied there on its own.
     */
    internal data class Config(
        var targetId: Int = View.NO_ID,
        var targetView: View? = null,
        var alpha: Int = 150,
        var corner: Int = 0,
        var padding: Int = 0,
        var shape: Int = 0,
        var enterAnimation: Int = 0,
        var exitAnimation: Int = 0,
        var outsideTouchDismiss: Boolean = true,
        var autoDismiss: Boolean = true,
        var tipLayoutId: Int = 0,
        var listener: GuideBuilder.GuideVisibilityListener? = null,
        val components: MutableList<Component> = ArrayList()
    )

    private var mask: MaskView? = null
    private var cancelable = true
    private var shouldCheckLocation = true

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    /** true (the default): a target not laid out yet gets the guide after its layout; false shows it at once. */
    fun setShouldCheckLocation(shouldCheckLocation: Boolean) {
        this.shouldCheckLocation = shouldCheckLocation
    }

    val isShowing: Boolean
        get() = mask?.parent != null

    fun show(activity: Activity?) {
        if (activity == null || activity.isFinishing || isShowing) return
        val decor = activity.window.decorView as ViewGroup
        val target = config.targetView ?: activity.findViewById(config.targetId) ?: return
        // The listener removes itself so it fires once, and posts show so it runs after the layout
        // pass; show then checks again for a finishing Activity or a guide already showing.
        if (shouldCheckLocation && !target.isLaidOut) {
            target.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
                    v.removeOnLayoutChangeListener(this)
                    v.post { show(activity) }
                }
            })
            return
        }
        val location = IntArray(2)
        target.getLocationInWindow(location)
        val decorLocation = IntArray(2)
        decor.getLocationInWindow(decorLocation)
        val p = config.padding
        // Coordinates are taken relative to the decor view, where the mask is added. Example: a
        // 200×80 target at (100, 400) in the window, with the decor at (0, 0) and padding 10,
        // gives the hole (90, 390, 310, 490).
        val left = location[0] - decorLocation[0]
        val top = location[1] - decorLocation[1]
        val hole = RectF(
            (left - p).toFloat(), (top - p).toFloat(),
            (left + target.width + p).toFloat(), (top + target.height + p).toFloat()
        )
        val view = MaskView(activity, hole)
        val inflater = LayoutInflater.from(activity)
        if (config.tipLayoutId != 0) {
            // With that hole, centerY 440 in a decor 1920 high puts the tip below the target; a
            // hole in the lower half puts it above.
            place(view, inflater.inflate(tipLayout(activity.resources, config.tipLayoutId), view, false), hole, above = hole.centerY() > decor.height / 2f)
        }
        for (component in config.components) {
            val child = component.getView(inflater)
            child.setOnClickListener { dismiss() }
            place(view, child, hole, component.isAboveTarget())
        }
        decor.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The mask takes focus so its key listener gets Back. Back is consumed even when the guide
        // is not cancelable, so it does not reach the Activity while the mask has focus.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { _, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.action == android.view.KeyEvent.ACTION_UP && cancelable) {
                dismiss()
            }
            keyCode == android.view.KeyEvent.KEYCODE_BACK
        }
        if (config.enterAnimation != 0) view.startAnimation(AnimationUtils.loadAnimation(activity, config.enterAnimation))
        mask = view
        config.listener?.onShown()
    }

    fun dismiss() {
        val view = mask ?: return
        // Cleared first, so a second dismiss returns at once and isShowing turns false even while
        // the exit animation still runs.
        mask = null
        if (config.exitAnimation != 0) {
            val animation = AnimationUtils.loadAnimation(view.context, config.exitAnimation)
            view.startAnimation(animation)
            // Removal waits the animation's duration; the listener below is told at once, before
            // the view is gone.
            view.postDelayed({ (view.parent as? ViewGroup)?.removeView(view) }, animation.duration)
        } else {
            (view.parent as? ViewGroup)?.removeView(view)
        }
        config.listener?.onDismiss()
    }

    /** A tip given by its id resource (guide_tip_camera, pinned in public.xml) is the layout of that name. */
    private fun tipLayout(res: Resources, id: Int): Int =
        if (res.getResourceTypeName(id) != "id") id
        else res.getIdentifier(res.getResourceEntryName(id), "layout", res.getResourcePackageName(id))

    private fun place(parent: FrameLayout, child: View, hole: RectF, above: Boolean) {
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Measured without limits so its natural size is known before the margins are set.
        child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The child is centred on the hole and clamped at the left edge. Example: a 120×40 child
        // and the hole (90, 390, 310, 490) give left 200−60 = 140, top 390−40−24 = 326 above or
        // 490+24 = 514 below. GAP is in px and is not scaled by density.
        lp.leftMargin = maxOf(0, (hole.centerX() - child.measuredWidth / 2f).toInt())
        lp.topMargin = if (above) maxOf(0, (hole.top - child.measuredHeight - GAP).toInt()) else (hole.bottom + GAP).toInt()
        parent.addView(child, lp)
    }

    @SuppressLint("ViewConstructor")
    private inner class MaskView(context: Context, private val hole: RectF) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(config.alpha, 0, 0, 0) }
        private val path = Path()

        init {
            // FrameLayout skips onDraw by default; this turns it on.
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            path.reset()
            // With EVEN_ODD, the hole lies inside both the full rectangle and the shape, so it
            // stays unpainted and the target shows through.
            path.fillType = Path.FillType.EVEN_ODD
            path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            when (config.shape) {
                0 -> path.addRoundRect(hole, config.corner.toFloat(), config.corner.toFloat(), Path.Direction.CW)
                // The radius is half the longer side, so a 220×100 hole gets radius 110.
                1 -> path.addCircle(hole.centerX(), hole.centerY(), maxOf(hole.width(), hole.height()) / 2f, Path.Direction.CW)
                else -> path.addOval(hole, Path.Direction.CW)
            }
            canvas.drawPath(path, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                val inTarget = hole.contains(event.x, event.y)
                if (config.autoDismiss || inTarget || config.outsideTouchDismiss) dismiss()
            }
            // Every touch is consumed, so views beneath the mask get none.
            return true
        }
    }

    private companion object {
        const val GAP = 24
    }
}
