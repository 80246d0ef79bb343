package com.zero.xbzx.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.util.IntentUtils

/** A page-sized placeholder whose text follows a ResultCode code: 200 nothing to show, -1 no connection, else a failure. */
class EmptyLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val textView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        setTextColor(Color.parseColor("#999999"))
        gravity = Gravity.CENTER
        text = "暂无数据"
    }

    /** The "重新加载" button under the text; its click is the caller's to set. */
    val retryTv = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(Color.parseColor("#3A87FF"))
        gravity = Gravity.CENTER
        text = "重新加载"
        translationY = IntentUtils.dpToPx(context, 40f)
    }

    init {
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(retryTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** The nothing-to-show state (code 200). */
    fun showNoData() = setStateCode(ResultCode.Success.code())

    fun setStateCode(code: Int) {
        textView.text = when (code) {
            ResultCode.Success.code() -> "暂无数据"
            ResultCode.ConnectError.code() -> "网络连接失败，请检查网络"
            else -> "加载失败，请稍后再试"
        }
    }
}
