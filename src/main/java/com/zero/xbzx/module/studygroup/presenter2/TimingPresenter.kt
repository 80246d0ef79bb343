/*
 * Loads one page of timing rooms for a study id and passes them to the view, with page == 1
 * marking the first page.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studygroup.TimingApi
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.studygroup.view.GroupTimingListPresenter

class TimingPresenter : BasePresenter<GroupTimingListPresenter, TimingApi>() {

    override fun createApi() = RetrofitHelper.create(TimingApi::class.java)

    fun loadRoomInfos(studyId: String, page: Int) {
        request(
            api.getRoomInfos(studyId, page),
            { resp ->
                view.showRooms(resp.result as List<TimingRoom>, page == 1)
            },
            { errorMsg, code ->
                if (errorMsg.isNotBlank())
                    view.showMessage(errorMsg)
                // Called on every failure, whether or not the message is blank; the argument order
                // is code first, then the first-page flag.
                view.finishRefresh(code, page == 1)
            }
        )
    }
}
