/*
 * Gives any EditText an addTextWatcher call that hands the lambda to
 * ViewUtils.addTextChangedListener.
 */
package com.zero.xbzx.util

import android.widget.EditText
import com.zero.xbzx.ext.ViewUtils

fun EditText.addTextWatcher(onTextChanged: (CharSequence?, Int, Int, Int) -> Unit) =
    ViewUtils.addTextChangedListener(this, onTextChanged)
