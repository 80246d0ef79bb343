package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studygroup.WorkChangeTaskApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.studygroup.view.WorkTaskView

class WorkChangePresenter : BasePresenter<WorkTaskView, WorkChangeTaskApi>() {
    override fun createApi(): WorkChangeTaskApi =
        RetrofitHelper.create(WorkChangeTaskApi::class.java)

    /**
     * Both loaders pass the view to their callbacks, which report page == 1 as the first-page flag
     * on success and on error.
     */
    fun loadRemarks(view: WorkTaskView, studyId: String, page: Int) {
        execute(
            RetrofitHelper
                .create(WorkChangeTaskApi::class.java)
                .haveRemarks(page, studyId),
            RemarksSuccessCallback(view, page),
            RemarksErrorCallback(view, page)
        )
    }

    /**
     * Achievement and remarks results reach the view through the same showTasks and
     * onWorkLoadResult calls.
     */
    fun loadAchievement(view: WorkTaskView, studyId: String, page: Int) {
        execute(
            serviceApi.achievement(page, studyId),
            AchievementSuccessCallback(view, page),
            AchievementErrorCallback(view, page)
        )
    }
}
