package com.zero.xbzx.common.screenshot.callback

import android.graphics.Bitmap

/** Reports a screenshot's progress: started, done (with whether it was saved to its file), or failed. */
interface ScreenShotCallback {
    fun onStart()
    fun onSuccess(bitmap: Bitmap, flag: Boolean)
    fun onFail(code: Int, errorInfo: String)
}
