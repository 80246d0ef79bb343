package com.zero.xbzx.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView whose hint is drawn at 14sp while it has no text; text keeps the size from the layout. */
class HintSizeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val sizer = HintTextSizer(this)

    private var ready = false

    init {
        ready = true
        sizer.apply(text)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (ready) sizer.apply(text) // not while the superclass constructor sets the first text
    }
}
