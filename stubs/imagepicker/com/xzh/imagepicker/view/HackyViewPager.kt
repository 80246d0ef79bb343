// Stand-in for xzh imagepicker com.xzh.imagepicker.view.HackyViewPager: a ViewPager that ignores the multi-touch IllegalArgumentException of zoomable pages.
package com.xzh.imagepicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

open class HackyViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // "pointerIndex out of range" when a second finger lifts during a zoom.
            false
        }
    }
}
