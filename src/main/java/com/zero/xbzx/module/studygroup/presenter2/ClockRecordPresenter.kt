/*
 * Loads one page of clock task records for a study id and hands the cast ClockTask list to the
 * view, with page == 1 marking the first page. On failure it only ends the refresh, passing that
 * flag and the error code.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.api.studygroup.ClockApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.studygroup.view.ClockTaskRecordPresenter

class ClockRecordPresenter : BasePresenter<ClockTaskRecordPresenter, ClockApi>() {

    override fun createApi() = RetrofitHelper.create(ClockApi::class.java)

    fun loadClockTaskRecords(studyId: String, page: Int) {
        request(
            api.getClockTaskRecords(page, studyId),
            {
                view.showTaskList(it.result as List<ClockTask>, page == 1)
            },
            { _, code ->
                view.finishRefresh(page == 1, code)
            }
        )
    }
}
