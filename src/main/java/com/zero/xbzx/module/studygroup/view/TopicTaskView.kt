package com.zero.xbzx.module.studygroup.view

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.TopicGroup
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.studygroup.adapter.TopicTaskAdapter

/** The group's topic tasks: the newest one on top (its detail behind iv_to_detail), all of them below, paged. */
class TopicTaskView : BaseMvpView() {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: TopicTaskAdapter
    private var page = 1
    private var topicGroup: TopicGroup? = null

    override fun getLayoutId() = R.layout.fragment_topic_task

    fun getPage() = page

    fun setPage(page: Int) {
        this.page = page
    }

    fun getTopicGroup() = topicGroup

    fun setupRefresh(context: Context, onRefresh: () -> Unit, onLoadMore: () -> Unit) {
        adapter = TopicTaskAdapter(context)
        get<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@TopicTaskView.adapter
        }
        refreshLayout = get(R.id.refresh_layout)
        refreshLayout.setOnRefreshListener(WorkTaskRefreshListener(onRefresh))
        refreshLayout.setOnLoadMoreListener(WorkTaskLoadMoreListener(onLoadMore))
        refreshLayout.autoRefresh()
    }

    fun refresh() {
        refreshLayout.autoRefresh()
    }

    fun setTasks(tasks: List<TopicGroup>, isFirst: Boolean) {
        refreshLayout.setNoMoreData(tasks.isEmpty())
        if (isFirst) {
            topicGroup = tasks.firstOrNull()
            get<TextView>(R.id.tv_topic_content).text = topicGroup?.content ?: "暂无话题"
        }
        refreshLayout.showPage(adapter, tasks, isFirst)
    }

    fun showTasksError(isFirst: Boolean, code: ResultCode) {
        if (!isFirst) page--
        refreshLayout.finishPage(isFirst)
    }
}
