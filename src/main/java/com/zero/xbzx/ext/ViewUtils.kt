package com.zero.xbzx.ext

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat

/** View helpers: colours, backgrounds and text sizes from resources, and a text-change callback. */
object ViewUtils {
    @JvmStatic
    fun setTextColorRes(textView: TextView, colorRes: Int) {
        textView.setTextColor(ContextCompat.getColor(textView.context, colorRes))
    }

    @JvmStatic
    fun setBackgroundRes(view: View, drawableRes: Int) {
        view.setBackgroundResource(drawableRes)
    }

    @JvmStatic
    fun setTextSizeRes(textView: TextView, dimenRes: Int) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(dimenRes))
    }

    /** Calls [onTextChanged] (text, start, before, count) after each change of [editText]'s text. */
    @JvmStatic
    fun addTextChangedListener(editText: EditText, onTextChanged: (CharSequence?, Int, Int, Int) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                onTextChanged(s, start, before, count)
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /** Calls [onTextChanged], [beforeTextChanged] (text, start, count, after) and [afterTextChanged] for [editText]. */
    @JvmStatic
    fun addTextWatchers(
        editText: EditText,
        onTextChanged: (CharSequence?, Int, Int, Int) -> Unit,
        beforeTextChanged: (CharSequence?, Int, Int, Int) -> Unit,
        afterTextChanged: (Editable?) -> Unit
    ) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
                beforeTextChanged(s, start, count, after)
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                onTextChanged(s, start, before, count)
            override fun afterTextChanged(s: Editable?) = afterTextChanged(s)
        })
    }
}
