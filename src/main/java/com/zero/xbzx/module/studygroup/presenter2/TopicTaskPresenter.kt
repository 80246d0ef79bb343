/*
 * Pages through a study group's topic tasks for TopicTaskView. It toasts any non-blank error and
 * reports every failure to the view with a first-page flag.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studygroup.TopicTaskApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.api.chat.model.entities.TopicGroup
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.studygroup.view.TopicTaskView

class TopicTaskPresenter :BasePresenter<TopicTaskView,TopicTaskApi>() {
    override fun createApi(): TopicTaskApi = RetrofitHelper.create(TopicTaskApi::class.java)

    public fun loadTopicTasks(studyId: String, page: Int) {
        // topicTaskList takes the page before studyId, the reverse of this method's own parameter
        // order.
        request(api.topicTaskList(page,studyId),object : SuccessCallback<ResultResponse<List<TopicGroup>>>{
            override fun onSuccess(response: ResultResponse<List<TopicGroup>>) {
                // A null result is passed on as an empty list; page == 1 yields true only for the
                // first page.
                view?.setTasks(response.result.orEmpty(), page == 1)
            }
        },object : ErrorCallback{
            override fun onError(msg: String, code: ResultCode) {
                if (!msg.isBlank()) {
                    ToastUtils.show(msg)
                }
                view?.showTasksError(page == 1, code)
            }
        })
    }
}
