/*
 * Loads and changes clock-in task data for ClockView: paged clock records, the user's own result,
 * closing a task and submitting a clock-in. Each method sends one ClockApi call through request()
 * and reports back to the view in its callbacks. Closing a task also posts an end_study_clock_task
 * event with the task id on the app EventBus, so other screens can react. The paged method passes
 * page == 1 to the view so it can tell the first page from later ones.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.api.chat.model.UploadGroupJob
import com.zero.xbzx.api.studygroup.ClockApi
import com.zero.xbzx.api.studygroup.bean.ClockRecord
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.view.ClockView

class ClockPresenter3 : BasePresenter<ClockView, ClockApi>() {
    /**
     * showLoadingView defaults to false, so paging calls stay quiet; only a true value shows the
     * progress indicator and later hides it, on success and on error alike.
     */
    public fun loadClockRecords(taskId: String, page: Int, day: String, showLoadingView: Boolean = false) {
        if (showLoadingView) {
            view.showLoading()
        }
        request(api.getClockRecord(page, taskId, day), object : SuccessCallback<ResultResponse<List<UploadGroupJob>>> {
            override fun onSuccess(response: ResultResponse<List<UploadGroupJob>>) {
                // The first-page flag is true only for page 1: page 1 gives true and page 2 gives
                // false.
                view.setRecords(response.result as List<UploadGroupJob>, page == 1)
                if (showLoadingView) {
                    view.hideLoading()
                }
            }
        }, object : ErrorCallback {
            override fun onError(msg: String, code: ResultCode) {
                // Errors go to the view with the same first-page flag and the ResultCode, without
                // the message text.
                view.showRecordsError(page == 1, code)
                if (showLoadingView) {
                    view.hideLoading()
                }
            }
        })
    }

     public fun endTask(taskId: String) {
        view?.showLoading("正在结束任务")
        request(api.clockTaskClose(taskId), object : SuccessCallback<ResultResponse<Boolean>> {
            override fun onSuccess(response: ResultResponse<Boolean>) {
                view?.hideLoading()
                view?.setTaskFinished(true)

                //本页面结束任务
                view?.showError("已结束当前任务！")
                view.updateClockTaskState(true)
                //通知其他页面任务结束
                EventBus.getInstance().post(BusEvent("end_study_clock_task", taskId, true))
            }
        }, object : ErrorCallback {
            override fun onError(msg: String, code: ResultCode) {
                view?.hideLoading()
                if (!msg.isBlank()) {
                    view?.showError(msg)
                } else {
                    // A blank server message falls back to a fixed failure text, so the user
                    // always sees a message.
                    view?.showError("结束任务失败")
                }
            }
        })
         }



     /**
      * clockIn2 shows no progress itself but hides it in both callbacks; on success it asks the
      * view to refresh its records rather than using the returned record.
      */
     fun clockIn2(clockRecord: ClockRecord,type:Int) {
        // 300 为补卡类型
        val call = if (type == 300) {
            RetrofitHelper.create(ClockApi::class.java).overtakeClockIn(clockRecord)
        } else {
            api.clockIn(clockRecord)
        }
        request(call, object : SuccessCallback<ResultResponse<ClockRecord>> {
            override fun onSuccess(response: ResultResponse<ClockRecord>) {
                view.hideLoading()

                view.refreshRecords()
            }
        }, object : ErrorCallback {
            override fun onError(msg: String, code: ResultCode) {
                view.hideLoading()
                if (!msg.isBlank()) {
                    view.showError(msg)
                } else {
                    view.showError("打卡失败")
                }
            }
        })
    }

    /**
     * 返回我的打卡信息
     */
    public fun loadMyResult(taskId: String) {
        view.showLoading()
        request(api.getMyClockResult(taskId), object : SuccessCallback<ResultResponse<ClockTask>> {
            override fun onSuccess(response: ResultResponse<ClockTask>) {
                view.hideLoading()
                if (IntentUtils.isNotNull(response.result)) {
                    view.showMyResult(response.result as ClockTask)
                }
            }
        }, object : ErrorCallback {
            override fun onError(msg: String, code: ResultCode) {
                view.hideLoading()
                if (!msg.isBlank()) {
                    view.showError(msg)
                }
            }
        })
    }


    override fun createApi(): ClockApi = RetrofitHelper.create(ClockApi::class.java)

}
