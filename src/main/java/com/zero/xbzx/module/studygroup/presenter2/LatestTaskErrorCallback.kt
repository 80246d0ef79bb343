/*
 * Handles errors on latest-task requests: it only toasts a non-blank server message and leaves the
 * view untouched.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.ToastUtils

class LatestTaskErrorCallback : ErrorCallback {
    override fun onError(errMsg: String, code: ResultCode) {
        if (errMsg.isNotBlank()) {
            ToastUtils.show(errMsg)
        }
    }
}
