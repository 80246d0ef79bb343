package com.zero.xbzx.module.vipuser.view

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.entities.PayOrder
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.vipuser.adapter.OnceCardUseRecordAdapter
import com.zero.xbzx.module.vipuser.presenter.OnceCardUseRecordFragment
import com.zero.xbzx.widget.IEmptyRecyclerView

/** The card or star use records, page by page with pull to refresh and load more. */
class OnceCardUseRecordView : BasePresenter<OnceCardUseRecordFragment>() {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var adapter: OnceCardUseRecordAdapter
    private var pageIndex = 1

    override fun getLayoutId() = R.layout.fragment_once_card_use_record

    /** Wires [onRefresh] and [onLoadMore] and starts the first load. */
    fun setActions(onRefresh: () -> Unit, onLoadMore: () -> Unit) {
        recyclerView = get(R.id.recyclerView)
        refreshLayout = get(R.id.refreshLayout)
        adapter = OnceCardUseRecordAdapter(context)
        adapter.mode = fragment.type
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.setEmptyText("暂无使用记录")
        recyclerView.setReloadClickListener(onRefresh)
        refreshLayout.setOnRefreshListener { onRefresh() }
        refreshLayout.setOnLoadMoreListener { onLoadMore() }
        onRefresh()
    }

    fun resetPage(page: Int) {
        pageIndex = page
    }

    fun getPageIndex(): Int = pageIndex

    fun showOrders(orders: List<PayOrder>, refresh: Boolean) {
        recyclerView.showContent()
        if (refresh) {
            refreshLayout.finishRefresh()
            adapter.dataList = orders
        } else {
            refreshLayout.finishLoadMore()
            adapter.addDataList(orders)
        }
        refreshLayout.setNoMoreData(orders.isEmpty())
        if (orders.isNotEmpty()) pageIndex++
    }

    fun showError(refresh: Boolean, code: ResultCode) {
        if (refresh) {
            refreshLayout.finishRefresh()
            recyclerView.setStateCode(code.code())
        } else {
            refreshLayout.finishLoadMore()
        }
    }
}
