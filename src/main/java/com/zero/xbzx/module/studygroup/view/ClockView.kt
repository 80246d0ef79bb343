/*
 * Holds the views of SelfClockActivity's check-in screen and reports back to it. initViews wires
 * the title bar, list and refresh callbacks, and must come first because it creates the adapter.
 * showMyResult fills the task header and progress, setRecords and showRecordsError end each page
 * load, and refreshRecords clears the input and calls the activity's reload.
 */
package com.zero.xbzx.module.studygroup.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.UploadGroupJob
import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.grouptaskcenter.adapter.TaskWorkClearAdapter
import com.zero.xbzx.module.studygroup.presenter.SelfClockActivity
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.widget.IEmptyRecyclerView

/** Self check-in screen: the task, my progress, the day's check-ins and the check-in box. */
class ClockView : BasePresenter2<SelfClockActivity>() {
    private lateinit var adapter: TaskWorkClearAdapter
    /**
     * Getters, so each access looks the view up again.
     */
    private val refreshLayout get() = get<SmartRefreshLayout>(R.id.refreshLayout)
    private val recyclerView get() = get<IEmptyRecyclerView>(R.id.recyclerView)
    val input get() = get<EditText>(R.id.et_content)

    override fun getLayoutId() = R.layout.activity_self_clock

    fun initViews(onRefresh: () -> Unit, onLoadMore: () -> Unit) {
        get<TitleBarLayout>(R.id.titleView).apply {
            centerTitleView.text = "自律打卡"
            leftIconView.setOnClickListener { activity.finish() }
        }
        adapter = TaskWorkClearAdapter(activity, true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener { onRefresh() }
        refreshLayout.setOnLoadMoreListener { onLoadMore() }
    }

    fun showMyResult(task: ClockTask) {
        get<TextView>(R.id.contentTv).text = task.content
        // Counts the entries marked true, and a null map counts 0: three entries with two true and
        // a target of 21 read as 已打卡 2/21 天.
        val done = task.myResult.orEmpty().count { it.value }
        get<TextView>(R.id.progressTv).text = "已打卡 $done/${task.target} 天" + if (task.isDone) "，今日已打卡" else ""
        // An ended task hides the check-in box.
        setTaskFinished(task.isEnd)
    }

    fun setRecords(records: List<UploadGroupJob>, refresh: Boolean) {
        recyclerView.showContent()
        refreshLayout.showPage(adapter, records, refresh)
        // An empty page turns load-more off.
        refreshLayout.setNoMoreData(records.isEmpty())
    }

    fun showRecordsError(refresh: Boolean, code: ResultCode) {
        // Only a failed first page shows the error state in the empty list.
        if (refresh) recyclerView.setStateCode(code.code())
        refreshLayout.finishPage(refresh)
    }

    fun setTaskFinished(finished: Boolean) {
        get<View>(R.id.clockLayout).visibility = if (finished) View.GONE else View.VISIBLE
    }

    fun updateClockTaskState(ended: Boolean) {
        // The suffix is only ever added; passing false does not remove it.
        if (ended) get<TitleBarLayout>(R.id.titleView).centerTitleView.text = "自律打卡(已结束)"
    }

    fun refreshRecords() {
        input.setText("")
        activity.reload()
    }
}
