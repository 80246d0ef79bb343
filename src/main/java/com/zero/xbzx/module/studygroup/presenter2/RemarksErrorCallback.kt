/*
 * Handles a failed remarks load: it toasts any non-blank server message, then gives the work-task
 * view the result code and whether page 1 failed.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.studygroup.view.WorkTaskView

class RemarksErrorCallback(private val view: WorkTaskView, private val page: Int) : ErrorCallback {
    override fun onError(errMsg: String, code: ResultCode) {
        if (errMsg.isNotBlank()) {
            ToastUtils.show(errMsg)
        }
        view.onWorkLoadResult(page == 1, code)
    }
}
