/*
 * Shows timing rooms for GroupTimingListActivity in a three-column grid. initList sets up the
 * divider, grid layout, adapter and pull listeners, and fills the list from the activity's
 * members. showRooms then replaces or appends fetched rooms, and finishRefresh ends an indicator
 * with a result code. addRoom and removeRoom edit the adapter's list in place, so the screen
 * changes without a refetch. All of these need initList to have run first, because it assigns the
 * lateinit adapter.
 */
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

  /**
   * Public, but nothing in this presenter changes it.
   */
  var page = 1;

  private lateinit var adapter: GroupTimingAdapter


  override fun getLayoutId(): Int {
    return R.layout.activity_timing_list
  }


  /**
   * 添加新的房间
   */
  fun addRoom(room: TimingRoom) {
    // The new room goes to the top. notifyDataSetChanged rebinds every row, not just the inserted
    // one.
    adapter.dataList.add(0, room);
    adapter.notifyDataSetChanged()
  }


  /**
   * 刷新完毕
   */
  fun finishRefresh(code: ResultCode, refresh: Boolean) {
    // The result code is applied only on refresh. A failed load-more just stops its indicator and
    // leaves the rows already shown in place.
    if (refresh) {
      activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView).setStateCode(code.code())
      activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
    } else {
      activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
    }
  }

  /**
   * 显示房间
   */
  fun showRooms(temp: List<TimingRoom>, refresh: Boolean) {
    activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView).resetState()
    // An empty batch disables further load-more for either kind of request.
    activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(temp.isEmpty())
    if (refresh) {
      activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
      adapter.dataList = temp
    } else {
      activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
      adapter.addDataList(temp)
    }

  }


  /**
   * 初始化列表
   */
  fun initList(onRefresh: (() -> Unit)?, onLoadMore: (() -> Unit)?) {
    // dp2px turns 20dp into pixels for the activity's screen density.
    val divider = RecycleViewDivider(
      2,
      0,
      activity.dp2px(20f).toInt(), 0, 0
    )

    activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView)
      .addDivider(divider)
    activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView)
      .layoutManager = GridLayoutManager(activity.applicationContext, 3)
    adapter = GroupTimingAdapter(activity.applicationContext)
    // ClickUtils.isFastClick screens out rapid repeat taps, so one tap opens the room only once.
    adapter.onItemClick = itemClick@{ it, _ ->
      if (ClickUtils.isFastClick()) {
        return@itemClick
      }
      // Opens the room with its study id and room id, and marks it as not the user's own timing.
      activity.startActivity<NewTimeStudyActivity>(
        "id" to it.studyId,
        "room_id" to it.id,
        "is_my_timing" to false
      )

    }
    activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView).adapter = adapter
    // Shows the activity's members straight away; there is no autoRefresh here, so the list changes
    // only when the user pulls.
    adapter.dataList = (activity.members)
    activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
      .setOnRefreshListener { onRefresh?.invoke() }
    activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
      .setOnLoadMoreListener { onLoadMore?.invoke() }

  }

  /**
   * 移除某个房间
   */
  fun removeRoom(room: TimingRoom) {

    // The index stays -1 when no row matches. TextUtils.equals compares ids null-safely.
    var index = -1;
    // The scan does not stop early, so the last match wins. For example, if the ids are [a, b, a]
    // and the id to remove is a, only index 2 is removed.
    adapter.dataList.forEachIndexed { i, timingRoom ->
      if (TextUtils.equals((timingRoom as TimingRoom).id, room.id)) {
        index = i
      }
    }

    if (index >= 0) {
      adapter.dataList.removeAt(index)
      // Only the removed row is animated out, instead of the whole list being rebound.
      adapter.notifyItemRemoved(index)
    }

  }

}
