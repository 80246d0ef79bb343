/*
 * Loads the user's clock result for a task, pages clock records by day, and submits a clock-in
 * whose returned id goes to the view for sharing. Each call reports back through the view and
 * toasts non-blank error messages.
 */
package com.zero.xbzx.module.studygroup.presenter2

import android.text.TextUtils
import com.zero.xbzx.api.studygroup.ClockApi
import com.zero.xbzx.api.studygroup.bean.ClockRecord
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.view.OvertakeClockView

class ClockPresenter2 : BasePresenter<OvertakeClockView, ClockApi>() {

    fun loadMyClockResult(taskId: String) {
        view.showLoading()
        request(api.getMyClockResult(taskId), { r ->
            view.hideLoading()
            if (IntentUtils.isNotEmpty(r.result)) {
                view.updateTask(r.result, r.getTimestamp())
            }
        }, { message, _ ->
            view.hideLoading()
            if (message.isNotBlank()) {
                view.showToast(message)
            }
        })
    }

    /**
     * withLoading defaults to false, so paging calls run without the dialog. page == 1 marks the
     * first page in both the data and failure callbacks.
     */
    fun loadClockRecords(taskId: String, page: Int, day: String, withLoading: Boolean = false) {
        if (withLoading) view.showLoading()
        request(api.getClockRecord(page, taskId, day), {
            view.setLoadedData(it.getResult(), page == 1)
            if (withLoading) view.hideLoading()
        }, { _, code ->
            view.finishLoading(page == 1, code)
            if (withLoading) view.hideLoading()
        })
    }

    fun overtakeClock(clockRecord: ClockRecord) {
        // This method shows no loading itself, but both of its callbacks hide it.
        request(api.overtakeClockIn(clockRecord), { r ->
            view.hideLoading()
            view.shareClock(r.result.getId())
            if (!TextUtils.isEmpty(r.getMessage())) {
                view.showToast(r.getMessage())
            }
        }, { message, _ ->
            view.hideLoading()
            if (message.isNotBlank()) {
                view.showToast(message)
            } else {
                // A blank error message still produces a fixed failure toast, unlike the load
                // calls.
                view.showToast("打卡失败")
            }
        })
    }

    override fun createApi(): ClockApi {
        return RetrofitHelper.create(ClockApi::class.java)
    }
}
