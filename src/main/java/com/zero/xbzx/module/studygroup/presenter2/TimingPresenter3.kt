/*
 * Pages through the user's timing-room records for a study group and passes them to
 * TimingTaskViewDelegate, flagging page 1 as the first page.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studygroup.TimingApi
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.studygroup.view.TimingTaskViewDelegate

class TimingPresenter3:BasePresenter<TimingTaskViewDelegate,TimingApi>() {
    override fun createApi(): TimingApi = RetrofitHelper.create(TimingApi::class.java)

    public fun loadTimingRecords(studyId: String, page: Int) {
        request(api.getMyTimingRecord(studyId,page),object : SuccessCallback<ResultResponse<MutableList<TimingRoom>>>{
            override fun onSuccess(response: ResultResponse<MutableList<TimingRoom>>) {
                // For example, page 1 passes true so the view can treat the list as the first
                // page; page 2 passes false.
                view?.setRecords2(response.result as MutableList<TimingRoom>, page == 1)
            }
        },object : ErrorCallback{
            override fun onError(msg: String, code: ResultCode) {
                // A non-blank message is toasted, but the view hears about every failure, with the
                // first-page flag and the ResultCode.
                if (!msg.isBlank()) {
                    ToastUtils.show(msg)
                }
                view?.showRecordsError(page == 1, code)
            }

        })
    }
}
