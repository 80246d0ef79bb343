/*
 * Lists the user's timing records for TimingTaskListActivity, which supplies the refresh and
 * load-more callbacks and can read or set the page through getPage and setPage. setupRefresh wires
 * the title bar, list and empty text, then starts the first refresh at once. Every page that
 * arrives with records moves page on by one.
 */
package com.zero.xbzx.module.studygroup.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.studygroup.adapter.TimingTaskAdapter
import com.zero.xbzx.module.studygroup.presenter.TimingTaskListActivity
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.widget.IEmptyRecyclerView

/** My timing records, newest first, a page at a time. */
class TimingTaskViewDelegate : BasePresenter2<TimingTaskListActivity>() {
    private var page = 1
    private lateinit var adapter: TimingTaskAdapter
    private val refreshLayout get() = get<SmartRefreshLayout>(R.id.refresh_layout)
    private val recyclerView get() = get<IEmptyRecyclerView>(R.id.recyclerView)

    override fun getLayoutId() = R.layout.activity_timing_list

    fun getPage() = page

    fun setPage(page: Int) {
        this.page = page
    }

    fun setupRefresh(onRefresh: () -> Unit, onLoadMore: () -> Unit) {
        get<TitleBarLayout>(R.id.titleView).apply {
            centerTitleView.text = "我的计时"
            leftIconView.setOnClickListener { activity.finish() }
        }
        adapter = TimingTaskAdapter(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        recyclerView.setEmptyText("还没有计时记录")
        refreshLayout.setOnRefreshListener { onRefresh() }
        refreshLayout.setOnLoadMoreListener { onLoadMore() }
        // studyTv is hidden on this screen.
        get<View>(R.id.studyTv).visibility = View.GONE
        refreshLayout.autoRefresh()
    }

    fun refresh() {
        refreshLayout.autoRefresh()
    }

    fun setRecords2(records: MutableList<TimingRoom>, refresh: Boolean) {
        recyclerView.showContent()
        refreshLayout.showPage(adapter, records, refresh)
        // Example: page 1 loads ten records, so page becomes 2 for the next load-more; an empty
        // page leaves page as it is and turns load-more off.
        if (records.isNotEmpty()) page++
        refreshLayout.setNoMoreData(records.isEmpty())
    }

    fun showRecordsError(refresh: Boolean, code: ResultCode) {
        // Only a failed first page shows the error state.
        if (refresh) recyclerView.setStateCode(code.code())
        refreshLayout.finishPage(refresh)
    }
}
