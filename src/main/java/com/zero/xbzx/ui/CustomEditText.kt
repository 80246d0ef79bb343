package com.zero.xbzx.ui

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An EditText whose input is limited to a number of characters set with [setNumLength]. */
class CustomEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    fun setNumLength(length: Int) {
        filters = arrayOf(InputFilter.LengthFilter(length))
    }
}
