/*
 * Loads a study group's achievement tasks page by page, and its latest sign task, and hands each
 * response to the clear-work view through BasePresenter.request. The success callbacks cast the
 * response result straight to the expected type. The error callbacks toast the server message when
 * it is not blank.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studygroup.ClearWorkTaskApi
import com.zero.xbzx.api.studygroup.bean.SignTask
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.studygroup.view.ClearWorkView

class ClearWorkPresenter2 : BasePresenter<ClearWorkView, ClearWorkTaskApi>() {
    override fun createApi(): ClearWorkTaskApi =
        RetrofitHelper.create(ClearWorkTaskApi::class.java)

    fun loadAchievement(studyId: String, page: Int) {

        // Builds a fresh ClearWorkTaskApi here rather than using the api from createApi; page == 1
        // tells the view whether the first page is loading.
        request(
            RetrofitHelper.create(ClearWorkTaskApi::class.java)
                .achievement(page, studyId),
            object : SuccessCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    val response = data as ResultResponse<*>
                    // The result must be a non-null List, because a null result makes this cast
                    // throw.
                    view?.showTasks(response.result as List<SignTask>, page == 1)
                }
            },
            object : ErrorCallback {
                override fun onError(errMsg: String, code: ResultCode) {
                    if (errMsg.isNotBlank()) {
                        ToastUtils.show(errMsg)
                    }
                    // Runs even when the message is blank, so the view always learns of the
                    // failure.
                    view?.onClearLoadResult(page == 1, code)
                }
            }
        )
    }

    fun loadLatestTask(studyId: String) {
        request(
            api.latestTask(studyId),
            object : SuccessCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    val response = data as ResultResponse<*>
                    // A null result is allowed and reaches the view as null.
                    view?.showLatestTask(response.result as SignTask?)
                }
            },
            LatestTaskErrorCallback()
        )
    }
}
