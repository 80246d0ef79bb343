/*
 * Serves a work-task view with remarks, achievements and the latest sign task, and takes that view
 * as a parameter instead of using the attached one. The paged loads pass the page to the shared
 * callback classes, so the view can tell first-page results apart.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studygroup.ClearWorkTaskApi
import com.zero.xbzx.api.studygroup.WorkChangeTaskApi
import com.zero.xbzx.api.studygroup.bean.SignTask
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.studygroup.view.WorkTaskView

class WorkChangePresenter : BasePresenter<WorkTaskView, WorkChangeTaskApi>() {
    override fun createApi(): WorkChangeTaskApi =
        RetrofitHelper.create(WorkChangeTaskApi::class.java)

    fun loadRemarks(view: WorkTaskView, studyId: String, page: Int) {
        // Builds a new WorkChangeTaskApi on each call instead of using the cached api.
        request(
            RetrofitHelper
                .create(WorkChangeTaskApi::class.java)
                .haveRemarks(page, studyId),
            RemarksSuccessCallback(view, page),
            RemarksErrorCallback(view, page)
        )
    }

    fun loadLatestTask(view: WorkTaskView, studyId: String) {
        // Uses ClearWorkTaskApi, and on success stores the result in view.signTask instead of
        // calling a show method.
        request(RetrofitHelper.create(ClearWorkTaskApi::class.java).latestTask(studyId),
            SuccessCallback<ResultResponse<SignTask>> { view.signTask = it.result }, LatestTaskErrorCallback())
    }

    fun loadAchievement(view: WorkTaskView, studyId: String, page: Int) {
        request(
            api.achievement(page, studyId),
            AchievementSuccessCallback(view, page),
            AchievementErrorCallback(view, page)
        )
    }
}
