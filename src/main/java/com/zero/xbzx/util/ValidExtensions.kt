package com.zero.xbzx.util

/** True when this value holds something usable (see [IntentUtils.isValid]). */
fun Any?.isValid(): Boolean = IntentUtils.isValid(this)
