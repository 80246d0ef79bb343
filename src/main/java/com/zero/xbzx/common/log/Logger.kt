package com.zero.xbzx.common.log

import android.util.Log

/** The app's log lines, under the caller's tag. */
object Logger {
    @JvmStatic
    fun d(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }

    /** Logs the parts joined by spaces. */
    @JvmStatic
    fun log(tag: String, vararg parts: Any?) {
        Log.i(tag, parts.joinToString(" "))
    }

    /** Logs `format` filled with `args` (String.format); an empty format joins the args. */
    @JvmStatic
    fun logFormat(tag: String, format: String, vararg args: Any?) {
        val text = if (format.isEmpty()) args.joinToString(" ") else String.format(format, *args)
        Log.i(tag, text)
    }

    @JvmStatic
    fun error(tag: String, message: String?) {
        Log.e(tag, message ?: "")
    }
}
