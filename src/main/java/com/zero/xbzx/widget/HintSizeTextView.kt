package com.zero.xbzx.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/** A TextView whose hint is drawn at 14sp while it has no text; text keeps the size from the layout. */
class HintSizeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val textSizePx = textSize
    private val hintSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)

    private var ready = false

    init {
        ready = true
        applySize(text)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (ready) applySize(text) // not while the superclass constructor sets the first text
    }

    private fun applySize(text: CharSequence?) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, if (text.isNullOrEmpty()) minOf(hintSizePx, textSizePx) else textSizePx)
    }
}
