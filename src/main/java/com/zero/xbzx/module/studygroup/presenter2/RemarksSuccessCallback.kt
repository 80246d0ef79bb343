package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.chat.model.RemarksGroup

import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.studygroup.view.WorkTaskView

class RemarksSuccessCallback<T> constructor(
    private val view: WorkTaskView,
    private val page: Int
) : SuccessCallback<T> {
    override fun onSuccess(data: T) {
        val response: ResultResponse<*> = data as ResultResponse<*>
        // True only for page 1; a null result shows an empty list, a non-List result makes this cast throw.
        view.showTasks((response.result as List<RemarksGroup>?).orEmpty().toMutableList(), page == 1)
    }
}
