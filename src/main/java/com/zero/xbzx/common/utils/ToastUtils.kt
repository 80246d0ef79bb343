/*
 * Shows a toast on the application context from any thread. On the main thread it is shown at
 * once; otherwise it is posted to the app's main handler.
 */
package com.zero.xbzx.common.utils

import android.os.Looper
import android.widget.Toast
import com.zero.xbzx.App

/** Short and long toasts on the application context, shown on the main thread. */
object ToastUtils {
    @JvmStatic
    fun show(message: CharSequence?) = toast(message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLong(message: CharSequence?) = toast(message, Toast.LENGTH_LONG)

    private fun toast(message: CharSequence?, duration: Int) {
        // A null or empty message shows nothing.
        if (message.isNullOrEmpty()) return
        val app = App.instance()
        // Toast.makeText needs a Looper thread, so calls from other threads are posted to the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app.context, message, duration).show()
        } else {
            app.mainHandler.post { Toast.makeText(app.context, message, duration).show() }
        }
    }
}
