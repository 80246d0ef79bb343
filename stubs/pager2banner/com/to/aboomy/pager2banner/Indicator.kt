// Stand-in for pager2banner com.to.aboomy.pager2banner.Indicator: what a Banner tells its page indicator.
package com.to.aboomy.pager2banner

import android.view.View
import android.widget.RelativeLayout

interface Indicator {
    fun getView(): View
    fun getParams(): RelativeLayout.LayoutParams
    fun initIndicatorCount(pagerCount: Int, firstPosition: Int)
    fun onPageSelected(position: Int)
}
