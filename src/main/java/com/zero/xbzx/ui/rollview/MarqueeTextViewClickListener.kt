package com.zero.xbzx.ui.rollview

import android.view.View

/** Called with the tapped line of a [MarqueeTextView]; its tag is the line's index. */
fun interface MarqueeTextViewClickListener {
    fun onClick(view: View)
}
