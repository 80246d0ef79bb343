package com.zero.xbzx.ext

import android.content.Context
import com.zero.xbzx.util.IntentUtils

/** True when this value is not null. */
fun Any?.isNotNull(): Boolean = IntentUtils.isNotNull(this)

/** [value] density-independent pixels in pixels on this context's display. */
fun Context.dp(value: Float): Float = dp2px(value)
