package com.zero.xbzx.ext

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zero.xbzx.common.ImageLoader

/** View helpers: colours and text sizes from resources, image loading, and a text-change callback. */
object ViewUtils {
    @JvmStatic
    fun setTextColorRes(textView: TextView, colorRes: Int) {
        textView.setTextColor(ContextCompat.getColor(textView.context, colorRes))
    }

    /** [url] into [imageView], with [placeholder] while it loads and when it fails. */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?, placeholder: Int) {
        ImageLoader.load(url, imageView, placeholder)
    }

    @JvmStatic
    fun loadUrl(imageView: ImageView, url: String?) {
        ImageLoader.load(url, imageView)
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
