/*
 * Drives a paged list of gift card records inside a pull-to-refresh layout. initView wires up the
 * list, the adapter and the refresh and load-more callbacks, then starts a refresh at once. The
 * caller fetches the data and reports back through onRecordsLoaded on success or finishRefresh on
 * failure. pageIndex is shared state: it starts at 1, goes up by one after each successful load,
 * and setPageIndex is the only way to move it back.
 */
package com.zero.xbzx.module.money.recharge

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zero.xbzx.R
import com.zero.xbzx.api.pay.model.GiftCardRecord
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.ext.startActivity
import com.zero.xbzx.module.money.adapter.GiftCardRecordAdapter
import com.zero.xbzx.module.money.presenter.MyHelpStudyCardListFragment
import com.zero.xbzx.module.vipuser.presenter.StudentGiftCardShareActivity
import com.zero.xbzx.widget.IEmptyRecyclerView

class GiftCardRecordPresenter : BasePresenter<MyHelpStudyCardListFragment>() {
    private lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var adapter: GiftCardRecordAdapter
    private lateinit var refreshLayout: SmartRefreshLayout
    private var pageIndex = 1

    override fun getLayoutId() = R.layout.module_my_gift_card_record_item

    fun initView(
        context: Context,
        onRefresh: (() -> Unit)?,
        onLoadMore: (() -> Unit)?
    ) {
        recyclerView = get(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        refreshLayout = get(R.id.refreshLayout)

        adapter = GiftCardRecordAdapter(context)
        // Tapping a record opens the share screen, with the tapped record passed under the key
        // gift_card_info.
        adapter.clickListener = { item, _ ->
            fragment.startActivity<StudentGiftCardShareActivity>("gift_card_info" to item)
        }
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener(RefreshListener(onRefresh))
        refreshLayout.setOnLoadMoreListener(LoadMoreListener(onLoadMore))
        // This fires onRefresh right away through RefreshListener, so the callbacks must be ready
        // when initView is called.
        refreshLayout.autoRefresh()
    }

    fun getPageIndex(): Int = pageIndex

    fun setPageIndex(index: Int) {
        pageIndex = index
    }

    fun addRecord(giftCardRecord: GiftCardRecord) {
        // Position 0 puts the new record at the top of the list.
        adapter.addData(giftCardRecord, 0)
    }

    fun onRecordsLoaded(giftRecords: List<GiftCardRecord>, isRefresh: Boolean) {
        recyclerView.showContent()
        if (isRefresh) {
            refreshLayout.finishRefresh()
            adapter.dataList = giftRecords
        } else {
            refreshLayout.finishLoadMore()
            adapter.addDataList(giftRecords)
        }
        // Loading more stays possible only while a page still brings records
        refreshLayout.setEnableLoadMore(giftRecords.isNotEmpty())
        // This also runs after a refresh: a refresh starting from 1 loads page 1 and leaves 2,
        // then one load more leaves 3, and nothing here resets it.
        pageIndex++
    }

    fun finishRefresh(isRefresh: Boolean, code: ResultCode) {
        if (isRefresh) {
            refreshLayout.finishRefresh()
            // A failed refresh empties the list so the empty view can show the state code, while a
            // failed load more keeps the rows already shown.
            adapter.dataList = null
            recyclerView.setStateCode(code.code())
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    private class RefreshListener(private val action: (() -> Unit)?) : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            action?.invoke()
        }
    }

    private class LoadMoreListener(private val action: (() -> Unit)?) : OnLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            action?.invoke()
        }
    }
}
