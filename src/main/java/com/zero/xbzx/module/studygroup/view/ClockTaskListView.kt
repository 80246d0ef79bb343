/*
 * Drives a pull-to-refresh, paged list of ClockTask entries together with a hint area tied to the
 * current task. initViews binds the views, sets fixed texts and the empty-state icon, wires both
 * gestures to the caller's lambdas, and then starts a refresh straight away. Results come back
 * through showTasks and showLoadState, and pageIndex is shared page state that callers advance.
 * updateTask stores the task and toggles the hint area.
 */
package com.zero.xbzx.module.studygroup.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.studygroup.adapter.ClockTaskAdapter
import com.zero.xbzx.widget.IEmptyRecyclerView

class ClockTaskListView : BaseMvpView() {
    private lateinit var hintLayout: View
    private lateinit var actionTv: TextView
    private lateinit var adapter: ClockTaskAdapter
    private lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var iconIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var hintTv: TextView
    /**
     * Last task passed to updateTask. It is null until then.
     */
    var task: ClockTask? = null
    var pageIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_clock_task_list
    }

    /**
     * An empty batch marks the list as having no more data, which stops further load-more. Any
     * non-empty batch keeps it open.
     */
    fun showTasks(tasks: List<ClockTask>, isRefresh: Boolean) {
        refreshLayout.setNoMoreData(tasks.isEmpty())

        if (isRefresh) {
            adapter.dataList = tasks
            refreshLayout.finishRefresh()
            recyclerView.showContent()
        } else {
            adapter.addDataList(tasks)
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * A failure rolls pageIndex back and closes the load-more footer. The other branch passes the
     * code to the recycler view's state display, clears the adapter list and closes the refresh
     * header.
     */
    fun showLoadState(isSuccess: Boolean, code: ResultCode) {
        if (!isSuccess) {
            pageIndex--
            refreshLayout.finishLoadMore()
        } else {
            recyclerView.setStateCode(code.code())
            adapter.dataList = null
            refreshLayout.finishRefresh()
        }
    }


    fun initViews(context: Context, refreshAction: (() -> Unit)?, loadMoreAction: (() -> Unit)?) {
        titleTv = get(R.id.titleTv)
        hintTv = get(R.id.hintTv)
        hintTv.setText(R.string.clock_task_rule)
        actionTv = get(R.id.actionTv)
        actionTv.text = "快去签到吧！"
        titleTv.setText(R.string.clock_task_title)
        val backBtn = get<ImageView>(R.id.closeIv)
        hintLayout = get(R.id.hintLayout)
        recyclerView = get(R.id.recyclerView)
        refreshLayout = get(R.id.refresh_layout)
        iconIv = get(R.id.iconIv)
        iconIv.setImageResource(R.mipmap._default_state_clock_group)

        // The adapter gets the application context.
        adapter = ClockTaskAdapter(context.applicationContext)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.setSmallHintText("签到由组长发起，坚持签到有机会获得神秘奖励")
        recyclerView.setEmptyText("你还没有参与过该活动")

        refreshLayout.setOnRefreshListener(RefreshCallback(refreshAction))
        refreshLayout.setOnLoadMoreListener(LoadMoreCallback(loadMoreAction))
        // Called only after both listeners are set, so both passed actions are already attached.
        refreshLayout.autoRefresh()

        recyclerView.setReloadClickListener { refreshLayout.autoRefresh() }
    }

    /**
     * The hint area is visible only for a non-null task whose createTime is not 0.
     */
    fun updateTask(task: ClockTask?) {
        this.task = task
        if (task != null && task.createTime != 0L) {
            hintLayout.visibility = View.VISIBLE
        } else {
            hintLayout.visibility = View.GONE
        }
    }

    /**
     * Lets callers start a refresh, which then calls refreshAction through the listener.
     */
    fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    /**
     * Wraps a nullable lambda; a null callback makes onRefresh do nothing.
     */
    private class RefreshCallback(
            private val callback: (() -> Unit)?
    ) : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            callback?.invoke()
        }
    }

    private class LoadMoreCallback(
            private val callback: (() -> Unit)?
    ) : OnLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            callback?.invoke()
        }
    }
}
