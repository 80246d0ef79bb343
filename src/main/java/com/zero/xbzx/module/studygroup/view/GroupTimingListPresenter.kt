package com.zero.xbzx.module.studygroup.view

import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.ext.dp2px
import com.zero.xbzx.ext.startActivity
import com.zero.xbzx.module.studygroup.adapter.GroupTimingAdapter
import com.zero.xbzx.module.studygroup.presenter.GroupTimingListActivity
import com.zero.xbzx.module.studygroup.presenter.NewTimeStudyActivity
import com.zero.xbzx.widget.IEmptyRecyclerView
import com.zero.xbzx.widget.RecycleViewDivider

class GroupTimingListPresenter : BasePresenter2<GroupTimingListActivity>() {

  var page = 1;

  private lateinit var adapter: GroupTimingAdapter


  override fun getLayoutId(): Int {
    return R.layout.activity_timing_list
  }


  /**
   * 添加新的房间
   */
  fun addRoom(room: TimingRoom) {
    // Puts the new room at the top; notifyDataSetChanged rebinds every row, not just the inserted
    // one.
    adapter.dataList.add(0, room);
    adapter.notifyDataSetChanged()
  }


  /**
   * 刷新完毕
   */
  fun finishRefresh(code: ResultCode, refresh: Boolean) {
    // The state code is applied only on refresh, so a failed load-more leaves the shown rooms as
    // they are.
    if (refresh) {
      host.findViewById<IEmptyRecyclerView>(R.id.recyclerView).setStateCode(code.code())
      host.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
    } else {
      host.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
    }
  }

  /**
   * 显示房间
   */
  fun showRooms(temp: List<TimingRoom>, refresh: Boolean) {
    host.findViewById<IEmptyRecyclerView>(R.id.recyclerView).resetState()
    // An empty page turns off load-more for both refresh and load-more results.
    host.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(temp.isEmpty())
    if (refresh) {
      host.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
      adapter.dataList = temp
    } else {
      host.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
      adapter.addDataList(temp)
    }

  }


  /**
   * 初始化列表
   */
  fun initList(onRefresh: (() -> Unit)?, onLoadMore: (() -> Unit)?) {
    // dp2px turns 20dp into pixels for the host's screen density.
    val divider = RecycleViewDivider(
      2,
      0,
      dp2px(host, 20f).toInt(), 0, 0
    )

    host.findViewById<IEmptyRecyclerView>(R.id.recyclerView)
      .addDivider(divider)
    host.findViewById<IEmptyRecyclerView>(R.id.recyclerView)
      .layoutManager = GridLayoutManager(host.applicationContext, 3)
    adapter = GroupTimingAdapter(host.applicationContext)
    // Repeated fast taps are dropped so one room is not opened twice.
    adapter.onItemClick = itemClick@{ it, _ ->
      if (ClickUtils.isFastClick()) {
        return@itemClick
      }
      host.startActivity<NewTimeStudyActivity>(
        "id" to it.studyId,
        "room_id" to it.id,
        "is_my_timing" to false
      )

    }
    host.findViewById<IEmptyRecyclerView>(R.id.recyclerView).adapter = adapter
    // Shows the host's members straight away; there is no autoRefresh here, so the list changes
    // only when the user pulls.
    adapter.dataList = (host.members)
    host.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
      .setOnRefreshListener { onRefresh?.invoke() }
    host.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
      .setOnLoadMoreListener { onLoadMore?.invoke() }

  }

  /**
   * 移除某个房间
   */
  fun removeRoom(room: TimingRoom) {

    var index = -1;
    // Matches by id; with duplicates, the last match is removed. With no match, nothing changes.
    adapter.dataList.forEachIndexed { i, timingRoom ->
      if (TextUtils.equals((timingRoom as TimingRoom).id, room.id)) {
        index = i
      }
    }

    if (index >= 0) {
      adapter.dataList.removeAt(index)
      adapter.notifyItemRemoved(index)
    }

  }

}
