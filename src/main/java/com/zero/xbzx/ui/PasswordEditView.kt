/*
 * Turns an EditText into a six-box numeric password field. Init limits input to six digits and
 * removes the cursor and background. onTextChanged redraws and hands the password to the listener
 * once six digits are in. onDraw paints the boxes and one dot per digit without calling super, so
 * the digits never show.
 */
package com.zero.xbzx.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The 6-digit pay-password field: six boxes with a dot for each digit typed; the digits themselves are never drawn.
 * When the sixth digit is typed, [OnPasswordInputFinish.inputFinish] gets the password.
 */
class PasswordEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnPasswordInputFinish {
        fun inputFinish(password: String)
    }

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#DDDDDD")
        strokeWidth = resources.displayMetrics.density
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#333333") }
    private var listener: OnPasswordInputFinish? = null
    /**
     * False while the superclass constructor runs, since that constructor can already call
     * onTextChanged before this class's properties are initialised; init sets it last.
     */
    private var ready = false

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        isCursorVisible = false
        background = null
        ready = true
    }

    fun setOnFinishInput(listener: OnPasswordInputFinish?) {
        this.listener = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (!ready) return
        invalidate()
        // Fires only on an edit that added characters and left exactly LENGTH of them; deleting
        // from six never reaches it.
        if (text != null && text.length == LENGTH && lengthAfter > 0) listener?.inputFinish(text.toString())
    }

    override fun onDraw(canvas: Canvas) {
        val box = width / LENGTH.toFloat()
        val rect = RectF()
        for (i in 0 until LENGTH) {
            // Each box is inset one pixel on each side; with width 600, box is 100, so box 2 spans
            // 201 to 299.
            rect.set(i * box + 1, 1f, (i + 1) * box - 1, height - 1f)
            canvas.drawRect(rect, boxPaint)
        }
        val count = text?.length ?: 0
        for (i in 0 until count) {
            canvas.drawCircle(i * box + box / 2, height / 2f, minOf(box, height.toFloat()) / 8, dotPaint)
        }
    }

    private companion object {
        const val LENGTH = 6
    }
}
