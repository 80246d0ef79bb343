/*
 * Runs the ClockApi calls for clock tasks through BasePresenter.request, each with a success
 * handler and an error handler. The error handler shows any non-blank server message as a toast.
 * Task lists and the latest task go to the presenter's own ClockTaskListView. Clock results and
 * check-ins go to a ClockGroupListView passed in by the caller. A successful check-in or check-in
 * lookup posts a clock_task_update BusEvent on the shared EventBus.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.api.chat.model.entities.ClockGroup
import com.zero.xbzx.api.studygroup.ClockApi
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.view.ClockGroupListView
import com.zero.xbzx.module.studygroup.view.ClockTaskListView

class ClockPresenter : BasePresenter<ClockTaskListView, ClockApi>() {

    override fun createApi() = RetrofitHelper.create(ClockApi::class.java)

    /**
     * page == 1 tells the view whether this response is the first page; the result is cast
     * unchecked to a list of ClockTask.
     */
    fun loadAchievement(studyId: String, page: Int) {
        request(
            api.achievement(page, studyId),
            { resp ->
                view?.showTasks(resp.result as List<ClockTask>, page == 1)

            },
            { errorMsg, code ->
                if (errorMsg.isNotBlank()) ToastUtils.show(errorMsg)
                view?.showLoadState(page == 1, code)
            }
        )
    }


    fun loadLatestTask(studyId: String) {
        request(
            api.latestTask(studyId),
            { resp ->
                resp.result?.let { view?.updateTask(it) }
            },
            { errorMsg, _ ->
                if (errorMsg.isNotBlank()) ToastUtils.show(errorMsg)
            }
        )
    }

    /**
     * hideLoading runs on both success and failure, so the loading indicator ends whichever way
     * the request goes.
     */
    fun loadClockResult(view: ClockGroupListView,taskId: String, page: Int) {
        request(
            api.clockResult(page, taskId),
            { resp ->
                view.showTasks(resp.result as List<ClockGroup>, page == 1)
                view.hideLoading()
            },
            { errorMsg, code ->
                if (errorMsg.isNotBlank()) ToastUtils.show(errorMsg)
                view.showLoadState(page == 1, code)
                view.hideLoading()
            }
        )

    }

    fun checkIn2(view: ClockGroupListView, taskId: String) {
        // The request body carries the task id plus the current user's nickname and avatar, read
        // from UserPrefs.
        val clockTask = ClockTask().apply {
            this.setTaskId(taskId)
            this.setNickname(UserPrefs.getNickname())
            this.setAvatar(UserPrefs.getAvatar())
        }
        request(
            api.checkIn(clockTask),
            {
                view.showClockResult(it)
                // The running refresh is finished before autoRefresh starts a new one, so the list
                // is requested again and includes the new check-in.
                view.refreshLayout.finishRefresh()
                view.refreshLayout.autoRefresh()
                EventBus.getInstance().post(BusEvent("clock_task_update"))
            },
            { errorMsg, _ ->
                if (errorMsg.isNotBlank()) ToastUtils.show(errorMsg)
                else ToastUtils.show("签到失败")
            }
        )
    }

    fun checkMyIn2(view: ClockGroupListView, taskId: String) {
        request(
            api.checkMyIn(taskId),
            {
                view.showClockResult(it)
                EventBus.getInstance().post(BusEvent("clock_task_update"))
            },
            { errorMsg, _ ->
                if (errorMsg.isNotBlank()) ToastUtils.show(errorMsg)
                else ToastUtils.show("获取签到信息失败")
            }
        )
    }

}
