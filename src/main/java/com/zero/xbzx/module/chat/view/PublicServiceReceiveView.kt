/*
 * Drives a paged, pull-to-refresh list of assistantship records. setupListeners wires the refresh,
 * load-more and reload callbacks and creates the adapter. showData then either replaces the list
 * on refresh or appends to it on load-more, advancing the page counter. finishLoading stops the
 * spinners when a request ends without data.
 */
package com.zero.xbzx.module.chat.view

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.adapter.PublicServiceMemberAdapter
import com.zero.xbzx.module.chat.presenter.PublicServiceReceiveListActivity
import com.zero.xbzx.widget.IEmptyRecyclerView

class PublicServiceReceiveView : BasePresenter2<PublicServiceReceiveListActivity>() {
  override fun getLayoutId(): Int {
    return R.layout.activity_public_service_receive
  }

  /**
   * showData increments this only when a page returns items, so an empty page leaves it pointing
   * at the same page.
   */
  var pageNumber = 1
  private lateinit var adapter: PublicServiceMemberAdapter
  /**
   * This must run before showData, because it initializes the lateinit adapter. Otherwise showData
   * throws UninitializedPropertyAccessException.
   */
  fun setupListeners(onRefresh: (() -> Unit)?, loadMore: (() -> Unit)?) {
    if (IntentUtils.isNull(activity)) return
    activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
      onRefresh?.invoke()
    }
    activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
      loadMore?.invoke()
    }
    val recycler = activity.findViewById<IEmptyRecyclerView>(R.id.nameRecycler)
    recycler.setLayoutManager(LinearLayoutManager(App.instance().context))
    adapter = PublicServiceMemberAdapter(App.instance().context)
    recycler.setAdapter(adapter)
    // The empty view's reload button reuses the refresh callback.
    recycler.setReloadClickListener {
      onRefresh?.invoke()
    }
  }

  fun finishLoading(isRefresh: Boolean, code: ResultCode) {
    val recycler = activity.findViewById<IEmptyRecyclerView>(R.id.nameRecycler)
    val refresher = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    // Only a refresh passes the result code to the empty view. A load-more just stops its spinner,
    // with zero delay.
    if (isRefresh) {
      recycler.setStateCode(code.code())
      refresher.finishRefresh(0)
    } else {
      refresher.finishLoadMore(0)
    }
  }

  fun showData(dataList: List<Assistantship>?, isRefresh: Boolean) {
    val recycler = activity.findViewById<IEmptyRecyclerView>(R.id.nameRecycler)
    val refresher = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    recycler.hideLoading()
    // A null or empty page turns off load-more until a later non-empty page turns it back on.
    if (dataList.isNullOrEmpty()) {
      refresher.setNoMoreData(true)
    } else {
      refresher.setNoMoreData(false)
      pageNumber++
    }
    // A refresh replaces the adapter's list, while a load-more appends to it.
    if (isRefresh) {
      refresher.finishRefresh(0)
      adapter.setDataList(dataList)
    } else {
      refresher.finishLoadMore(0)
      adapter.addDataList(dataList)
    }
  }
}
