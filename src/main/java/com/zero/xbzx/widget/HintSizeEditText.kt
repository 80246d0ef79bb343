package com.zero.xbzx.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

/** An EditText whose hint is drawn at 14sp while it is empty; typed text keeps the size from the layout. */
class HintSizeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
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

/**
 * For [HintSizeEditText] and [HintSizeTextView]: keeps [view]'s text size from the layout and sets it
 * to 14sp (never above that size) while the text is empty, so the hint is drawn at 14sp.
 */
internal class HintTextSizer(private val view: TextView) {
    private val textSizePx = view.textSize
    private val hintSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, view.resources.displayMetrics)

    fun apply(text: CharSequence?) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, if (text.isNullOrEmpty()) minOf(hintSizePx, textSizePx) else textSizePx)
    }
}
