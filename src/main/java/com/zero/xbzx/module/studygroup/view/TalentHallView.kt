/*
 * Shows challenge users in a four-column grid of day groups, with pull-to-refresh and load-more.
 * setListeners must run first: it binds the lateinit layout, list and adapter that every other
 * method uses, sizes the top spacer to the status bar height and routes pull gestures to the
 * caller's callbacks. Each loaded page goes to showUsers, which rebuilds the groups on refresh, or
 * else merges the page into the adapter's current list and notifies only the groups that changed.
 * onTalentLoadResult closes a pending gesture based on a status flag and a result code.
 */
package com.zero.xbzx.module.studygroup.view

import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.model.ChallengeUser
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.model.ChallengeUserGroup
import com.zero.xbzx.module.studygroup.adapter.TalentHallAdapter
import com.zero.xbzx.module.studygroup.presenter.ChallengeTalentHallActivity
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.widget.IEmptyRecyclerView
import com.zero.xbzx.widget.groupedadapter.layoutmanger.GroupedGridLayoutManager

class TalentHallView : BasePresenter2<ChallengeTalentHallActivity>() {
    private lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: TalentHallAdapter
    /**
     * Starts at 1 and grows by one on every showUsers call, whether it is a refresh or a
     * load-more, and even when the page is empty.
     */
    var page = 1

    override fun getLayoutId(): Int = R.layout.talent_hall_view

    fun setListeners(
        onRefresh: () -> Unit, onLoadMore: () -> Unit,
    ) {

        val statusBarHeight = DensityUtils.getStatusBarHeight(activity)
        val topView = findViewById<View>(R.id.top_view)
        val layoutParams = topView.layoutParams
        layoutParams.height = statusBarHeight
        topView.layoutParams = layoutParams
        refreshLayout = findViewById(R.id.refreshLayout)
        recyclerView = findViewById<IEmptyRecyclerView>(R.id.recyclerView)
        adapter = TalentHallAdapter(activity.applicationContext)
        val manager = GroupedGridLayoutManager(
            activity.applicationContext, 4, adapter
        )
        recyclerView.setLayoutManager(manager)
        recyclerView.setAdapter(adapter)
        refreshLayout.setOnLoadMoreListener(
            TalentHallLoadMoreListener (
                onLoadMore
            )
        )
        refreshLayout.setOnRefreshListener(
            TalentHallRefreshListener (
                onRefresh
            )
        )
    }

    /** Ready for the user's pulls: load-more on, and no end of data until a page says so. */
    fun setupRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setNoMoreData(false)
    }

    fun showUsers(
        users: MutableList<ChallengeUser>,
        isRefresh: Boolean,
    ) {
        recyclerView.hideLoading()
        // An empty page marks the end of data; setupRefreshLayout or onTalentLoadResult clears the
        // flag again.
        refreshLayout.setNoMoreData(users.isEmpty())
        page++
        if(isRefresh){
            val newDatas = mutableListOf<ChallengeUserGroup>()
            groupUsersByDay(users, newDatas)
            adapter.setDataList(newDatas)
            adapter.notifyDataChanged()
            refreshLayout.finishRefresh(0)
        }else{
            // Load-more merges into the adapter's own list, and the first new users may join the
            // last existing group, so the change in group count decides what to notify. For
            // example, oldSize 3 and newSize 5 mark group 2 as changed and insert groups 3 and 4.
            // A newSize of 3 means every user joined group 2, which is only marked changed.
            val oldSize = adapter.dataList.size
            groupUsersByDay(users, adapter.dataList)
            val newSize = adapter.dataList.size
            val changeCount = newSize - oldSize
            if (changeCount == 0) {
                if (newSize > 0) adapter.notifyGroupChanged(newSize - 1)
            } else if (changeCount == 1) {
                if (oldSize > 0) adapter.notifyGroupChanged(oldSize - 1)
                adapter.notifyGroupInserted(oldSize)
            } else {
                if (oldSize > 0) adapter.notifyGroupChanged(oldSize - 1)
                for (i in oldSize until newSize) {
                    adapter.notifyGroupInserted(i)
                }
            }
            refreshLayout.finishLoadMore(0)
        }

    }

    // Appends each user to the last group while its lastTaskDay contains the group's
    // first six date characters, otherwise starts a new group; users without a lastTaskDay
    // are skipped.
    private fun groupUsersByDay(
        data: List<ChallengeUser>?,
        newDatas: MutableList<ChallengeUserGroup>,
    ) {
        if (data.isNullOrEmpty()) return
        for (datum in data!!) {
            // The first user of an empty list always opens a group, even with a blank lastTaskDay,
            // and that group's date is then null or blank.
            if (newDatas.isEmpty()) {
                val group = createGroup(datum)
                newDatas.add(group)
            } else {
                val lastGroup = newDatas[newDatas.size - 1]
                if (IntentUtils.isEmpty(lastGroup.getUsers())) {
                    lastGroup.setUsers(mutableListOf())
                }
                if (datum.lastTaskDay.isNullOrBlank()) continue
                // A last group whose date is null or shorter than six characters never matches, so
                // the current user opens a new group instead.
                if ((lastGroup.getDate()?.length ?: 0) >= 6 && datum.lastTaskDay!!.contains(lastGroup.getDate()!!.substring(0, 6))) {
                    lastGroup.getUsers()!!.add(datum)
                } else {
                    val group = createGroup(datum)
                    newDatas.add(group)
                }
            }
        }
    }

    private fun createGroup(datum: ChallengeUser): ChallengeUserGroup {
        val group = ChallengeUserGroup()
        group.date = datum.lastTaskDay
        group.setUsers(java.util.ArrayList())
        group.getUsers()!!.add(datum)
        return group
    }

    fun onTalentLoadResult(state: Boolean, code: ResultCode) {
        refreshLayout.setNoMoreData(false)
        // A true state closes the refresh and passes the result code to the list's state display.
        // A false state closes only the load-more and leaves page unchanged.
        if (state) {
            refreshLayout.finishRefresh(0)
            recyclerView.setStateCode(code.code())
        } else {
            refreshLayout.finishLoadMore(0)
        }
    }

}
