/*
 * Shows the homework-zeroing tasks for a caller that supplies refresh and load-more callbacks
 * through setupRefresh, which also starts the first refresh. Loaded pages go to showTasks, failed
 * loads to onClearLoadResult, and the caller's latest task to showLatestTask. Tapping a row also
 * calls showLatestTask, so the top card and selectedTask always hold the last task shown there.
 */
package com.zero.xbzx.module.studygroup.view

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.studygroup.bean.SignTask
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.DateUtils

/** The group's homework-zeroing tasks: the selected one on top (btn_next opens it), all of them below, paged. */
class ClearWorkView : BaseMvpView() {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: TaskAdapter
    var page = 1
    /**
     * Changed only through showLatestTask; null when no task is shown.
     */
    var selectedTask: SignTask? = null
        private set

    override fun getLayoutId() = R.layout.fragment_clear_work_task

    fun setupRefresh(context: Context, onRefresh: () -> Unit, onLoadMore: () -> Unit) {
        adapter = TaskAdapter(context)
        get<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ClearWorkView.adapter
        }
        refreshLayout = get(R.id.refresh_layout)
        refreshLayout.setOnRefreshListener(WorkTaskRefreshListener(onRefresh))
        refreshLayout.setOnLoadMoreListener(WorkTaskLoadMoreListener(onLoadMore))
        // The first load starts at once through onRefresh.
        refreshLayout.autoRefresh()
    }

    fun refreshData() {
        refreshLayout.autoRefresh()
    }

    fun showLatestTask(task: SignTask?) {
        selectedTask = task
        // A null task shows the placeholder text.
        get<TextView>(R.id.tv_task_content).text = task?.content ?: "暂无进行中的作业清零任务"
    }

    fun showTasks(tasks: List<SignTask>, isFirst: Boolean) {
        refreshLayout.setNoMoreData(tasks.isEmpty())
        refreshLayout.showPage(adapter, tasks, isFirst)
    }

    fun onClearLoadResult(isFirst: Boolean, code: ResultCode) {
        // A failed later page lowers page by one, for example from 3 to 2; a failed first page
        // leaves it.
        if (!isFirst) page--
        refreshLayout.finishPage(isFirst)
    }

    /**
     * Inner, so a row tap can call showLatestTask on this view.
     */
    private inner class TaskAdapter(context: Context) : BaseAdapter<SignTask, RecyclerView.ViewHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(36, 28, 36, 28) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val task = getData(position)
            (holder.itemView as TextView).text =
                "${DateUtils.formatDate(task.createTime)}  ${task.content}  ${if (task.isEnd) "已结束" else "进行中"}"
            // The tapped task becomes selectedTask and fills the top card.
            holder.itemView.setOnClickListener { showLatestTask(task) }
        }
    }
}
