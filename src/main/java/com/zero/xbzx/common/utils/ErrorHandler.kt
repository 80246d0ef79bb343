package com.zero.xbzx.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.google.gson.JsonParseException
import com.zero.xbzx.App
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultException
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Turns a failed call into the (message, ResultCode) pair that ErrorCallback receives, runs
 * background work, and guards code that must not crash the screen.
 */
object ErrorHandler {
    private const val TAG = "ErrorHandler"

    private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    /**
     * A server refusal keeps the server's message and code; a transport failure is
     * [ResultCode.ConnectError], an unreadable body [ResultCode.DataError], an HTTP error status
     * its own code.
     */
    @JvmStatic
    fun handle(throwable: Throwable, callback: ErrorCallback?) {
        Log.w(TAG, "request failed", throwable)
        val message: String
        val code: ResultCode
        when (throwable) {
            is ResultException -> {
                message = throwable.message ?: ""
                code = throwable.code
            }
            is HttpException -> {
                code = when (throwable.code()) {
                    401 -> ResultCode.Unauthorized
                    403 -> ResultCode.Forbidden
                    404 -> ResultCode.NotFound
                    in 500..599 -> ResultCode.ServerError
                    else -> ResultCode.Failure
                }
                message = if (code == ResultCode.Unauthorized) "登录已失效，请重新登录" else "服务器繁忙，请稍后再试"
            }
            is JsonParseException -> {
                message = "数据解析失败"
                code = ResultCode.DataError
            }
            is IOException -> {
                message = "网络连接失败，请检查网络"
                code = ResultCode.ConnectError
            }
            else -> {
                message = ""
                code = ResultCode.Unknown
            }
        }
        callback?.onError(message, code)
    }

    /** Runs [runnable] on a background thread; an exception it throws is logged. */
    @JvmStatic
    fun execute(runnable: Runnable) {
        executor.execute { runSafely { runnable.run() } }
    }

    /** Runs [block] now; an exception it throws is logged instead of crashing the caller. */
    @JvmStatic
    fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.e(TAG, "runSafely", e)
        }
    }

    /** Whether the device has a connected network. */
    @JvmStatic
    fun isNetworkConnected(): Boolean {
        val manager = App.instance().context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        @Suppress("DEPRECATION")
        val info = manager.activeNetworkInfo
        @Suppress("DEPRECATION")
        return info != null && info.isConnected
    }
}
