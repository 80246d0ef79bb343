package com.zero.xbzx.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText

/** An EditText whose hint is drawn at 14sp while it is empty; typed text keeps the size from the layout. */
class HintSizeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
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
