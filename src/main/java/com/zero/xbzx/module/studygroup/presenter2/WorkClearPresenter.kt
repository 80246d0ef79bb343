/*
 * Loads a task's uploaded jobs page by page, plus the task's end and upload flags, and passes both
 * to the work-clear view through BasePresenter.request. The list load toasts errors and reports
 * them to the view with a page-1 flag. The detail load only toasts errors.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.google.gson.JsonObject
import com.zero.xbzx.api.activity.activityapi.StudentActivityApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.grouptaskcenter.view.WorkClearView
import com.zero.xbzx.api.chat.model.UploadGroupJob
import org.json.JSONObject

class WorkClearPresenter : BasePresenter<WorkClearView, StudentActivityApi>() {
    override fun createApi(): StudentActivityApi =
        RetrofitHelper.create(StudentActivityApi::class.java)

    fun loadTaskWorkClear(page: Int, taskId: String) {
        request(
            api.taskWorkClearApi(page, taskId),
            object : SuccessCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    val response: ResultResponse<*> = data as ResultResponse<*>
                    // The list may be null and goes to the view as is, unlike the other
                    // presenters, which turn null into an empty list.
                    view.showWorkClears(response.result as List<UploadGroupJob>?, page == 1)
                }
            },
            object : ErrorCallback {
                override fun onError(errMsg: String, code: ResultCode) {
                    if (errMsg.isNotBlank()) {
                        ToastUtils.show(errMsg)
                    }
                    view.onWorkClearResult(page == 1, code)
                }
            }
        )
    }

    fun loadWorkClearDetail(taskId: String) {
        request(
            api.workClearDetail(taskId),
            object : SuccessCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    val response: ResultResponse<*> = data as ResultResponse<*>
                    // When IntentUtils.isNotNull rejects the result, showDetail is never called.
                    if (IntentUtils.isNotNull(response.result)) {
                        // The Gson JsonObject is serialized and parsed again as an org.json
                        // JSONObject. getBoolean throws a JSONException if isEnd or isUpload is
                        // missing or cannot be read as a boolean; for example, {"isEnd":true}
                        // alone fails on isUpload.
                        val json: JSONObject = JSONObject((response.result as JsonObject).toString())
                        view.showDetail(
                            json.getBoolean("isEnd"),
                            json.getBoolean("isUpload")
                        )
                    }
                }
            },
            WorkClearErrorCallback()
        )
    }
}
