/*
 * Owns the task screen's upload list, its refresh layout and the page number the activity pages
 * with. setupRefresh must run first, since it creates the adapter and layout the other methods
 * use, and it starts a refresh at once. A loaded first page replaces the rows and later pages are
 * appended, and the matching refresh or load-more spinner is stopped.
 */
package com.zero.xbzx.module.grouptaskcenter.view

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.UploadGroupJob
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.grouptaskcenter.adapter.TaskWorkClearAdapter
import com.zero.xbzx.module.studygroup.view.WorkTaskLoadMoreListener
import com.zero.xbzx.module.studygroup.view.WorkTaskRefreshListener

/** A homework-zeroing task: whether it ended and whether I uploaded, and the members' uploads, paged. */
class WorkClearView : BaseMvpView() {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: TaskWorkClearAdapter
    var page = 1

    override fun getLayoutId() = R.layout.activity_task_work_clear

    fun setupRefresh(context: Context, onRefresh: () -> Unit, onLoadMore: () -> Unit) {
        adapter = TaskWorkClearAdapter(context, true)
        get<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@WorkClearView.adapter
        }
        refreshLayout = get(R.id.refresh_layout)
        refreshLayout.setOnRefreshListener(WorkTaskRefreshListener(onRefresh))
        refreshLayout.setOnLoadMoreListener(WorkTaskLoadMoreListener(onLoadMore))
        refreshLayout.autoRefresh()
    }

    fun showDetail(isEnd: Boolean, isUpload: Boolean) {
        get<TextView>(R.id.tv_task_content).text = when {
            isUpload -> "你已上传作业"
            isEnd -> "任务已结束，你未上传作业"
            else -> "你还没有上传作业"
        }
    }

    fun showWorkClears(jobs: List<UploadGroupJob>?, isFirst: Boolean) {
        // An empty or null page marks the end, and load-more is no longer offered.
        refreshLayout.setNoMoreData(jobs.isNullOrEmpty())
        if (isFirst) {
            adapter.setDataList(jobs)
            refreshLayout.finishRefresh()
        } else {
            adapter.addDataList(jobs)
            refreshLayout.finishLoadMore()
        }
    }

    fun onWorkClearResult(isFirst: Boolean, code: ResultCode) {
        if (isFirst) refreshLayout.finishRefresh() else {
            // Undoes the page step taken before this failed load-more.
            page--
            refreshLayout.finishLoadMore()
        }
    }
}
