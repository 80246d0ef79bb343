/*
 * Shows one check-in task. onCreate wires pull-to-refresh and load-more of the day's check-ins
 * into ClockPresenter3, sends a new check-in or an end request from the buttons, then loads
 * everything once through reload. The page counter lives here: a refresh or reload sets it to 1,
 * and each load-more raises it before asking.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.ClockRecord
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.presenter2.ClockPresenter3
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.studygroup.view.ClockView
import com.zero.xbzx.ui.chatview.Constants
import java.text.SimpleDateFormat
import java.util.Locale

/** A self-discipline check-in task (extra Constants.TASK_ID): today's check-ins, check in, end the task. */
class SelfClockActivity : AppBaseActivity<ClockView, ClockPresenter3>() {
    private var taskId = ""
    private var page = 1
    /**
     * A getter, so the date is formatted again on every call from TimingAlarm.elapsedTime, read as
     * epoch milliseconds; a load after midnight asks for the new day.
     */
    private val today get() = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimingAlarm.elapsedTime)

    override fun getViewDelegateClass() = ClockView::class.java

    override fun getDataBinder() = ClockPresenter3()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = intent.getStringExtra(Constants.TASK_ID) ?: ""
        mViewDelegate.initViews({ page = 1; mBinder.loadClockRecords(taskId, page, today) },
            { mBinder.loadClockRecords(taskId, ++page, today) })
        mViewDelegate.setOnClickListener({
            when (it.id) {
                R.id.tvClock -> {
                    val text = mViewDelegate.input.text.toString().trim()
                    // A blank entry only shows a toast; otherwise the loading indicator appears
                    // before the record, with the user's nickname and avatar, is sent.
                    if (text.isEmpty()) {
                        mViewDelegate.showToast("请输入打卡内容")
                    } else {
                        mViewDelegate.showLoading()
                        mBinder.clockIn2(ClockRecord().apply {
                            this.taskId = this@SelfClockActivity.taskId
                            description = text
                            nickname = UserPrefs.getNickname()
                            avatar = UserPrefs.getAvatar()
                        }, 100)
                    }
                }
                R.id.tvEnd -> mBinder.endTask(taskId)
            }
        }, R.id.tvClock, R.id.tvEnd)
        reload()
    }

    fun reload() {
        // Asks for the task result and page 1 together; only this path passes the extra true.
        page = 1
        mBinder.loadMyResult(taskId)
        mBinder.loadClockRecords(taskId, page, today, true)
    }
}
