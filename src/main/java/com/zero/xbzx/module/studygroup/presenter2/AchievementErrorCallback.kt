/*
 * Reports a failed achievement load to the work-task view, with the result code and whether page 1
 * failed, and shows no toast.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.studygroup.view.WorkTaskView

class AchievementErrorCallback(private val view: WorkTaskView, private val page: Int) : ErrorCallback {
    override fun onError(errMsg: String, code: ResultCode) {
        view.onWorkLoadResult(page == 1, code)
    }
}
