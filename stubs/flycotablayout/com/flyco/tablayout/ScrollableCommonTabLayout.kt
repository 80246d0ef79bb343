// Stand-in for the forked FlycoTabLayout CommonTabLayout members that the served 3.0.0 lacks (tabs showing the caller's own views, a strip wider than the layout that scrolls).
package com.flyco.tablayout

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A CommonTabLayout whose tab strip keeps each tab at its natural width: when the tabs are wider
 * than the layout, the strip scrolls sideways (drag, or scrollToEnd()).
 */
open class ScrollableCommonTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommonTabLayout(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downScrollX = 0
    private var dragging = false

    /**
     * Tabs from tabEntities, each showing tabViews[i] in place of the library's title and icon
     * (the unread badge stays); a tab view's tv_tab_title gets the entity's title and the selected or
     * unselected text colour. Selection, clicks and the indicator work as for setTabData(list).
     */
    fun setTabData(tabEntities: ArrayList<CustomTabEntity>, tabViews: List<View>) {
        setTabData(tabEntities)
        val strip = getChildAt(0) as? ViewGroup ?: return
        for (i in 0 until strip.childCount) {
            val tab = strip.getChildAt(i) as? ViewGroup ?: continue
            val custom = tabViews.getOrNull(i) ?: continue
            for (j in 0 until tab.childCount) {
                val child = tab.getChildAt(j)
                if (child.id != R.id.rtv_msg_tip) child.visibility = View.GONE
            }
            (custom.parent as? ViewGroup)?.removeView(custom)
            tab.addView(custom, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            custom.findViewById<TextView>(R.id.tv_tab_title)?.apply {
                text = tabEntities[i].tabTitle
                setTextColor(if (i == currentTab) textSelectColor else textUnselectColor)
            }
        }
        scrollTo(0, 0)
    }

    /** How far the strip can scroll: its width beyond the space inside the padding (0 when it fits). */
    val canScrollWidth: Int
        get() {
            val strip = getChildAt(0) ?: return 0
            return Math.max(0, strip.measuredWidth - (width - paddingLeft - paddingRight))
        }

    /** Scrolls the strip to its end, so that the last tabs show. */
    fun scrollToEnd() {
        val end = canScrollWidth
        if (end > 0 && scrollX != end) ObjectAnimator.ofInt(this, "scrollX", scrollX, end).setDuration(250).start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val strip = getChildAt(0) ?: return
        val available = measuredWidth - paddingLeft - paddingRight
        val childHeightSpec = MeasureSpec.makeMeasureSpec(strip.measuredHeight, MeasureSpec.EXACTLY)
        strip.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec)
        val natural = strip.measuredWidth
        strip.measure(MeasureSpec.makeMeasureSpec(Math.max(natural, available), MeasureSpec.EXACTLY), childHeightSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (scrollX > canScrollWidth) scrollTo(canScrollWidth, 0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downScrollX = scrollX
                dragging = false
            }
            MotionEvent.ACTION_MOVE ->
                if (canScrollWidth > 0 && Math.abs(ev.x - downX) > touchSlop) dragging = true
        }
        return dragging || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val target = (downScrollX - (event.x - downX)).toInt()
                scrollTo(target.coerceIn(0, canScrollWidth), 0)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }
}
