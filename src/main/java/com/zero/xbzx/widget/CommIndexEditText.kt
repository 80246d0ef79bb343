/*
 * Builds a borderless text box with a live character counter. The constructor reads the hint from
 * the layout attributes and styles an EditText capped by a length filter. It then lays a small
 * TextView over the box's bottom-end corner. A TextWatcher refreshes the counter after each edit,
 * and one call at the end of the constructor fills it in, so an empty box shows 0/200 before any
 * typing.
 */
package com.zero.xbzx.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.zero.xbzx.util.IntentUtils

/**
 * A multi-line text box with a "typed/max" counter in its lower right corner (max 200 characters). The layout's
 * android:hint becomes the box's hint. Built in code.
 */
class CommIndexEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val editText: EditText = EditText(context)
    private val indexView = TextView(context)

    val text: Editable?
        get() = editText.text

    init {
        fun dp(v: Float) = IntentUtils.dpToPx(context, v).toInt()
        // Only android:hint is requested, so index 0 of the TypedArray is that attribute;
        // recycling right after reading returns the array to the pool.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint))
        editText.hint = a.getText(0)
        a.recycle()
        editText.apply {
            background = null
            gravity = Gravity.TOP or Gravity.START
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(Color.parseColor("#333333"))
            setHintTextColor(Color.parseColor("#BBBBBB"))
            // The filter truncates input, typed, pasted or set in code, to 200 characters, so the
            // counter never passes 200/200.
            filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
            // The 24dp bottom padding keeps the last line of text clear of the counter, which sits
            // 6dp above the bottom edge.
            setPadding(dp(12f), dp(10f), dp(12f), dp(24f))
        }
        indexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        indexView.setTextColor(Color.parseColor("#999999"))
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indexView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM).apply {
            setMargins(0, 0, dp(12f), dp(6f))
        })
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateIndex()
        })
        updateIndex()
    }

    private fun updateIndex() {
        // A null text counts as 0: an empty box reads "0/200" and after typing "hello" it reads
        // "5/200".
        indexView.text = "${editText.text?.length ?: 0}/$MAX_LENGTH"
    }

    private companion object {
        const val MAX_LENGTH = 200
    }
}
