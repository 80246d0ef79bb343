/*
 * Shows the clock-in task history for ClockTaskRecordActivity as a paged vertical list. initList
 * sets up the list, adapter and pull gestures, then starts an automatic refresh, so the first load
 * arrives through the onRefresh callback. Results come back through showTaskList, which replaces
 * or appends items, or through finishRefresh, which passes on a result code. initList must run
 * before the other methods because it assigns the lateinit adapter. page is public, starts at 1
 * and moves forward only when a non-empty batch arrives.
 */
package com.zero.xbzx.module.studygroup.view

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.ext.startActivity
import com.zero.xbzx.module.studygroup.adapter.ClockTaskAdapter
import com.zero.xbzx.module.studygroup.presenter.ClockTaskRecordActivity
import com.zero.xbzx.module.studygroup.presenter.OvertakeClockActivity
import com.zero.xbzx.module.studygroup.presenter.SelfClockActivity
import com.zero.xbzx.ui.chatview.Constants
import com.zero.xbzx.widget.IEmptyRecyclerView

class ClockTaskRecordPresenter : BasePresenter2<ClockTaskRecordActivity>() {

  private lateinit var adapter: ClockTaskAdapter
  /**
   * Never reset here: a refresh keeps counting from the current value.
   */
  var page = 1

  override fun getLayoutId(): Int {
    return R.layout.activity_clock_task_record
  }


  /**
   * noMore picks which indicator stops: true stops the refresh animation and false stops the
   * load-more animation. The result code goes to the list's state display.
   */
  fun finishRefresh(noMore: Boolean, code: ResultCode) {
    activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView).setStateCode(code.code())
    when (noMore) {
      true -> activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
      false -> activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }
    // Runs for either outcome, so load-more stays enabled after this call, even if an earlier
    // empty batch had disabled it.
    activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
  }

  /**
   * 显示打卡历史记录数据
   */
  fun showTaskList(tasks: List<ClockTask>, refresh: Boolean) {
    // With refresh true the new batch replaces the list; otherwise it is appended. The matching
    // indicator is stopped either way.
    activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView).resetState()
    val refreshLayout = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    when (refresh) {
      true -> {
        adapter.dataList = tasks
        refreshLayout.finishRefresh()
      }
      false -> {
        adapter.addDataList(tasks)
        refreshLayout.finishLoadMore()
      }
    }
    // An empty batch marks the end of the data. For example, if page is 3 and the response is
    // empty, load-more is disabled and page stays at 3.
    refreshLayout.setNoMoreData(tasks.isEmpty())
    if (tasks.isNotEmpty()) {
      // Example: page 1, and the first refresh returns 10 tasks, so the next request uses page 2.
      page++
    }

  }

  /**
   * 初始化打卡记录列表
   */
  fun initList(onRefresh: (() -> Unit), onLoadMore: (() -> Unit)) {
    activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView).layoutManager =
      LinearLayoutManager(activity.applicationContext)
    adapter = ClockTaskAdapter(activity.applicationContext)
    // When groupType equals 300, the click opens OvertakeClockActivity with the task id and
    // content. Any other value opens SelfClockActivity with only the id. The safe call skips
    // navigation if activity is null.
    adapter.onItemClick = {
      activity?.apply {
        if (this.groupType == 300) {
          startActivity<OvertakeClockActivity>(
            Constants.TASK_ID to it.id,
            Constants.TITLE_TEXT_COTENT to it.content
          )
        } else {
          startActivity<SelfClockActivity>(Constants.TASK_ID to it.id)
        }
      }
    }
    activity.findViewById<IEmptyRecyclerView>(R.id.recyclerView).adapter = adapter
    activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
      .setOnLoadMoreListener { onLoadMore.invoke() }
    activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
      .setOnRefreshListener { onRefresh() }
    // autoRefresh shows the refresh animation and fires the refresh listener, which triggers the
    // initial fetch.
    activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
  }
}
