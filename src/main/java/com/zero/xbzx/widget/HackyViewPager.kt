package com.zero.xbzx.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * The image picker's HackyViewPager (it ignores the pointer-index errors zoomable children cause in touch
 * interception) that can also be locked against swiping ([setLocked]).
 */
class HackyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.xzh.imagepicker.view.HackyViewPager(context, attrs) {
    private var locked = false

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !locked && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = !locked && super.onTouchEvent(ev)
}
