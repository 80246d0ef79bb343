package com.zero.xbzx.module.home.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.log.Logger
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.greendao.gen.AoGroupDao
import com.zero.xbzx.greendao.gen.AoMessageDao
import com.zero.xbzx.module.evaluation.im.GroupDataCallback
import com.zero.xbzx.module.evaluation.im.IMProvider
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.module.home.adapter.OnGroupItemClickListener
import com.zero.xbzx.module.home.adapter.StudentGroupListAdapter
import com.zero.xbzx.module.home.presenter.StudyAskItemFragment
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.widget.cardview.XLinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StudyAskGroupPresenter : BasePresenter<StudyAskItemFragment>() {
    private lateinit var linearLayoutManager: XLinearLayoutManager
    private lateinit var adapter: StudentGroupListAdapter
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView

    private var groupType = 1

    val pageSize: Int = 15

    private val messageDao = GreenDaoManager.getInstance().daoSession.aoMessageDao


    val callback = object : GroupDataCallback<AoGroup> {
        override fun onSuccess(groupList: List<AoGroup>?) {
            refreshLayout.finishRefresh()
            if (!groupList.isNullOrEmpty()) {
                fillGroupsAsync(groupList, false)
                Logger.d("GroupDataProvider", "onSuccess====")

                if (groupList.size > 1) StudentPrefs.setSaveAskState(true)
            }
            updateEmptyView()
        }

        override fun onFailure() {
            refreshLayout.finishRefresh()
            updateEmptyView()
        }

        override fun onRefreshList(groupList: List<AoGroup>?) {
            if (!groupList.isNullOrEmpty()) {
                for (group in groupList) {
                    when (groupType) {
                        1 -> when (group.method) {
                            "1", "2", "4" -> {
                                loadLastMessage(group)
                                refreshGroupItem(group)
                                Logger.d("GroupDataProvider", "页面收到刷新中====" + group.groupName + group.type)
                            }
                        }
                        2 -> when (group.method) {
                            "3" -> {
                                loadLastMessage(group)
                                refreshGroupItem(group)
                                Logger.d("GroupDataProvider", "页面收到刷新中====" + group.groupName + group.type)
                            }
                        }
                    }
                }
                updateEmptyView()
            }
        }

        override fun onLoadMore(groupList: List<AoGroup>?) {
            if (!groupList.isNullOrEmpty()) {
                fillGroupsAsync(groupList, true)
            }
        }

        override fun onGroupAdded(group: AoGroup?) {
            if (group == null) return

            val chatType = group.method
            when (groupType) {
                1 -> when (chatType) {
                    "1", "2", "4" -> {
                        loadLastMessage(group)
                        adapter.addData(group, 0)
                        updateEmptyView()
                    }
                }
                2 -> when (chatType) {
                    "3" -> {
                        loadLastMessage(group)
                        adapter.addData(group, 0)
                        updateEmptyView()
                    }
                }
            }
        }

        override fun onGroupUpdated(group: AoGroup?) {
            if (group == null) return

            val chatType = group.method
            when (groupType) {
                1 -> when (chatType) {
                    "1", "2", "4" -> refreshGroupItem(group)
                }
                2 -> when (chatType) {
                    "3" -> refreshGroupItem(group)
                }
            }
        }

        override fun onGroupDeleted(group: AoGroup?) {
            if (group == null) return

            val chatType = group.method
            when (groupType) {
                1 -> when (chatType) {
                    "1", "2", "4" -> {
                        adapter.dataList.remove(group)
                        adapter.notifyDataSetChanged()
                        updateEmptyView()
                        Logger.d("GroupDataProvider", "删除操作====" + group.groupName + group.type)
                    }
                }
                2 -> when (chatType) {
                    "3" -> {
                        adapter.dataList.remove(group)
                        adapter.notifyDataSetChanged()
                        updateEmptyView()
                        Logger.d("GroupDataProvider", "删除操作====" + group.groupName + group.type)
                    }
                }
            }
        }
    }


    private fun fillGroupsAsync(models: List<AoGroup>, isAdd: Boolean) {
        fragment.launch {
            val deferred = async {
                for (group in models) {
                    loadLastMessage(group)
                }
                models
            }

            withContext(Dispatchers.Main) {
                val groupList = deferred.await()
                if (isAdd) {
                    adapter.addDataList(groupList)
                } else {
                    adapter.dataList = groupList
                }
                updateEmptyView()
            }
        }
    }

    private fun scrollToTopIfNeeded() {
        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition == 0) {
            linearLayoutManager.scrollToPosition(0)
        }
    }


    private fun loadLastMessage(group: AoGroup) {
        group.newMessageCount = IMProvider.getInstance().getUnreadCount(group.groupId)

        val lastMessage = messageDao.queryBuilder()
                .where(AoMessageDao.Properties.GroupId.eq(group.groupId))
                .orderDesc(AoMessageDao.Properties.CreateTime)
                .limit(1)
                .build()
                .unique()
        if (lastMessage != null) {
            group.lastMessage = lastMessage
        }
    }

    fun stopRefreshing() {
        refreshLayout.finishLoadMore(0)
    }

    fun setupList(type: Int, onGroupItemClickListener: OnGroupItemClickListener, finishListener: (() -> Unit)?) {
        this.groupType = type
        if (IntentUtils.isActivityInvalid(fragment)) {
            return
        }

        refreshLayout = fragment.requireView().findViewById(R.id.refreshLayout)
        recyclerView = fragment.requireView().findViewById(R.id.recyclerView)
        refreshLayout.setEnableLoadMore(true)
        adapter = StudentGroupListAdapter(App.instance().context)
        adapter.setOnGroupItemClickListener(onGroupItemClickListener)
        linearLayoutManager = XLinearLayoutManager(App.instance().context)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                finishListener?.invoke()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                if (adapter.dataList.size > 0) {
                    val group = adapter.dataList[adapter.itemCount - 1] as AoGroup
                    val groupList = EvaluationHelper.queryGroups(lastItemUpdateTime = group.updateTime, limit = pageSize, type = type)
                    if (groupList != null && groupList.size >= pageSize) {
                        fillGroupsAsync(groupList, true)
                        refreshLayout.finishLoadMore(0)
                    } else {
                        val query = GreenDaoManager.getInstance().daoSession.aoGroupDao.queryBuilder()
                        val aoGroup = when (type) {
                            1 -> {
                                query
                                    .where(query.and(
                                            AoGroupDao.Properties.Username.eq(UserPrefs.getUsername()),
                                            query.or(
                                                    AoGroupDao.Properties.Method.eq("1"),
                                                    AoGroupDao.Properties.Method.eq("2"),
                                                    AoGroupDao.Properties.Method.eq("4")
                                            )
                                    ))
                                    .orderAsc(AoGroupDao.Properties.CreateTime)
                                    .limit(1)
                                    .build()
                                    .unique()
                            }
                            2 -> {
                                query.where(query.and(
                                        AoGroupDao.Properties.Username.eq(UserPrefs.getUsername()),
                                        AoGroupDao.Properties.Method.eq("3")
                                ))
                                        .orderAsc(AoGroupDao.Properties.CreateTime)
                                        .limit(1)
                                        .build()
                                        .unique()
                            }
                            else -> {
                                query.orderAsc(AoGroupDao.Properties.CreateTime)
                                        .limit(1)
                                        .build()
                                        .unique()
                            }
                        }
                        if (IntentUtils.isValid(aoGroup)) {
                            fragment.requestMoreGroups(aoGroup.createTime, group.updateTime)
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        })
    }


    fun stopLoadingMore() {
        refreshLayout.finishRefresh(0)
    }

    fun refreshGroupItem(refreshGroup: AoGroup) {
        Logger.d("GroupDataProvider", "刷新条目信息====" + refreshGroup.groupName)
        loadLastMessage(refreshGroup)
        adapter.updateItem(refreshGroup)
        scrollToTopIfNeeded()
    }


    fun refreshChangedItems() {
        val groupList = adapter.dataList
        val size = groupList.size
        for (i in 0 until size) {
            val group = adapter.getData(i) as AoGroup
            if (group.status == 100) {
                adapter.notifyItemChanged(i)
            }
        }
    }

    fun appendGroups(aoGroups: List<AoGroup>) {
        fillGroupsAsync(aoGroups, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_study_ask_group
    }

    fun setNextPageData(updateTime: Long, limit: Int) {
        val oldItemCount = adapter.itemCount

        fragment.launch {
            val deferred = async {
                // Trailing items older than updateTime are removed and loaded again with the next page
                val removeGroupList = ArrayList<AoGroup>()
                for (i in adapter.itemCount - 1 downTo 1) {
                    val group = adapter.dataList[i] as AoGroup
                    if (group.updateTime >= updateTime) {
                        break
                    }
                    removeGroupList.add(group)
                }
                adapter.dataList.removeAll(removeGroupList)
                val newLimit = limit + removeGroupList.size

                val groupList = EvaluationHelper.queryGroups(
                        updateTime,
                        if (newLimit == 0) pageSize else newLimit,
                        groupType)

                groupList?.let {
                    for (group in it) {
                        loadLastMessage(group!!)
                    }
                    adapter.dataList.addAll(it)
                    it.size
                } ?: 0
            }

            withContext(Dispatchers.Main) {
                val size = deferred.await()
                val removed = oldItemCount + size - adapter.itemCount
                if (removed > 0) adapter.notifyItemRangeRemoved(oldItemCount - removed, removed)

                if (size == pageSize) {
                    refreshLayout.finishLoadMore(0)
                    adapter.notifyItemRangeInserted(adapter.itemCount - size, pageSize)
                } else if (size > pageSize) {
                    refreshLayout.finishLoadMore(0)
                    adapter.notifyDataSetChanged()
                } else if (size <= 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore(0)
                    adapter.notifyItemRangeInserted(adapter.itemCount - size, size)
                }

                if (oldItemCount - removed > 0) {
                    adapter.notifyItemChanged(oldItemCount - removed - 1, "")
                }
            }
        }
    }

    fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            recyclerView.visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.emptyIv).visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.emptyHint1Tv).visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.emptyHint2Tv).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.emptyDownArrowIv).visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.emptyIv).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.emptyHint1Tv).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.emptyHint2Tv).visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.emptyDownArrowIv).visibility = View.VISIBLE
        }
    }

    fun showGroups(list: List<AoGroup>?) {
        refreshLayout.finishRefresh(0)
        updateEmptyView()
        if (list != null) {
            appendGroups(list)
        }
    }
}
