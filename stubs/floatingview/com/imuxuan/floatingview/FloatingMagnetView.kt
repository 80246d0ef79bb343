// Stand-in for imuxuan EnFloatingView com.imuxuan.floatingview.FloatingMagnetView: a view that can be dragged and snaps to the nearer side edge.
package com.imuxuan.floatingview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * A tap calls the listener's onClick; a drag moves the view with the finger and, on release, it
 * slides to the left or right edge of its parent, whichever is nearer.
 */
open class FloatingMagnetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var magnetViewListener: MagnetViewListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var startX = 0f
    private var startY = 0f
    private var moved = false
    private var removeBarHeight = false

    init {
        isClickable = true
    }

    fun setMagnetViewListener(listener: MagnetViewListener?) {
        magnetViewListener = listener
    }

    /** true: a drag stops below the status bar (its height is taken off the top of the area). */
    fun setRemoveBarHeight(removeBarHeight: Boolean) {
        this.removeBarHeight = removeBarHeight
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                startX = x
                startY = y
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true
                    x = startX + dx
                    y = clampY(startY + dy)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (moved) moveToEdge() else magnetViewListener?.onClick(this)
            }
            MotionEvent.ACTION_CANCEL -> if (moved) moveToEdge()
        }
        return true
    }

    /** Slides to the nearer side edge of the parent. */
    fun moveToEdge() {
        val parent = parent as? View ?: return
        val toLeft = x + width / 2f < parent.width / 2f
        val targetX = if (toLeft) 0f else (parent.width - width).toFloat()
        animate().x(targetX).setDuration(200).start()
    }

    private fun clampY(y: Float): Float {
        val parent = parent as? View ?: return y
        val top = if (removeBarHeight) statusBarHeight() else 0
        return y.coerceIn(top.toFloat(), Math.max(top, parent.height - height).toFloat())
    }

    private fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** Called when the view is taken off the screen for good. */
    open fun onRemove() {
        magnetViewListener?.onRemove(this)
    }
}
