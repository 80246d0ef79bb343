/*
 * Drives the question-group list on fragment_new_study. setupView builds the adapter; after that,
 * the GroupDataCallback events (full refresh, added, updated and deleted groups, further pages)
 * are applied to it. Load-more first reads the next pageSize stored groups after the last row's
 * updateTime through EvaluationHelper.queryGroups. Only when none are stored does it ask the
 * fragment to sync from the server. The server's reply comes back through loadNextPage, which
 * reads the database again. Every change to the list ends in updateEmptyState, so the hint follows
 * the item count.
 */
package com.zero.xbzx.module.home.view

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.module.evaluation.im.GroupDataCallback
import com.zero.xbzx.module.home.adapter.OnGroupItemClickListener
import com.zero.xbzx.module.home.adapter.StudentGroupListAdapter
import com.zero.xbzx.module.home.presenter.NewStudyFragment
import com.zero.xbzx.module.question.presenter.StudentSearchGroupActivity

/** The "my questions" list of the Study tab: the stored groups, refreshed from the server, paged from the database. */
class NewStudyListPresenter : BasePresenter<NewStudyFragment>() {
    val pageSize = 15
    /**
     * Null until setupView; every use checks for null, so events that arrive earlier are dropped.
     */
    var adapter: StudentGroupListAdapter? = null
        private set

    private val refreshLayout: SmartRefreshLayout get() = get(R.id.refreshLayout)

    val dataListener = object : GroupDataCallback<AoGroup> {
        // A full refresh stops the spinner and replaces the whole list.
        override fun onSuccess(groupList: List<AoGroup>?) = onGroupsRefreshed(groupList)
        override fun onFailure() = finishRefresh()
        // Each group goes through updateItem and moves to the top, so the last one in the list
        // ends first: [A, B] leaves B above A.
        override fun onRefreshList(groupList: List<AoGroup>?) { groupList?.forEach { refreshGroupItem(it) } }
        // This only appends; the load-more spinner is not ended here.
        override fun onLoadMore(groupList: List<AoGroup>?) { groupList?.let { adapter?.addDataList(it) } }
        override fun onGroupAdded(group: AoGroup?) { group?.let { refreshGroupItem(it) } }
        override fun onGroupUpdated(group: AoGroup?) { group?.let { refreshGroupItem(it) } }
        override fun onGroupDeleted(group: AoGroup?) {
            val groupAdapter = adapter ?: return
            // Rows are matched on groupId with ==, so a null group matches a row whose groupId is
            // null.
            groupAdapter.removeItem(groupAdapter.dataList.indexOfFirst { it.groupId == group?.groupId })
            updateEmptyState()
        }
    }

    fun setupView(listener: OnGroupItemClickListener, onRefresh: () -> Unit) {
        val recyclerView = get<RecyclerView>(R.id.recyclerView)
        adapter = StudentGroupListAdapter(context).also { it.setOnGroupItemClickListener(listener) }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        get<View>(R.id.searchGroupTv).setOnClickListener { fragment.startActivity(Intent(context, StudentSearchGroupActivity::class.java)) }
        refreshLayout.setOnRefreshListener { onRefresh() }
        refreshLayout.setOnLoadMoreListener {
            val last = adapter?.dataList?.lastOrNull()
            if (last == null) {
                refreshLayout.finishLoadMoreWithNoMoreData()
                return@setOnLoadMoreListener
            }
            // The stored page comes first. Only an empty database read makes the fragment sync,
            // with the last row's updateTime passed as both times.
            if (!appendPageAfter(last.updateTime)) fragment.syncAoGroups(last.updateTime, last.updateTime)
        }
    }

    fun setGroupList(groups: List<AoGroup>) {
        adapter?.setDataList(groups)
        updateEmptyState()
    }

    fun onGroupsRefreshed(groups: List<AoGroup>?) {
        refreshLayout.finishRefresh(0)
        // A null list becomes an empty one, which clears the rows.
        setGroupList(groups ?: ArrayList())
    }

    /** The server sent groups up to [lastUpdateTime]: the next page is read from the database. */
    fun loadNextPage(lastUpdateTime: Long, size: Int) {
        val last = adapter?.dataList?.lastOrNull()
        // size 0 means the server sent nothing more, so load-more ends with no more data and the
        // database is not read. Otherwise the read starts after the last row's updateTime, or
        // after lastUpdateTime when the list is empty.
        if (size == 0 || !appendPageAfter(last?.updateTime ?: lastUpdateTime)) refreshLayout.finishLoadMoreWithNoMoreData()
    }

    /** Adds the page of stored groups after [updateTime] and ends the load-more; false (nothing done) when there is none. */
    private fun appendPageAfter(updateTime: Long): Boolean {
        val more = EvaluationHelper.queryGroups(updateTime, pageSize)
        // When nothing is stored it returns false and leaves the spinner running for the caller to
        // end.
        if (more.isNullOrEmpty()) return false
        adapter?.addDataList(more)
        refreshLayout.finishLoadMore(0)
        return true
    }

    fun refreshGroupItem(group: AoGroup) {
        adapter?.updateItem(group)
        updateEmptyState()
    }

    fun finishRefresh() {
        // Ends both spinners, so one call serves both refresh and load-more.
        refreshLayout.finishRefresh(0)
        refreshLayout.finishLoadMore(0)
    }

    /**
     * The same as finishRefresh, so it also stops a running refresh.
     */
    fun finishLoadMore() = finishRefresh()

    fun updateEmptyState() {
        val empty = (adapter?.itemCount ?: 0) == 0
        val hint = get<TextView>(R.id.emptyHint1Tv)
        hint.visibility = if (empty) View.VISIBLE else View.GONE
        hint.text = "还没有提问记录"
    }

    override fun getLayoutId(): Int = R.layout.fragment_new_study
}
