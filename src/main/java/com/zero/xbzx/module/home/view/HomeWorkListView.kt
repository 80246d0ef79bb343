/*
 * Holds the homework list screen's views. initView binds the refresh layout and recycler view,
 * installs the adapter and the refresh, load-more and reload callbacks, and then starts an
 * automatic refresh. The caller's loading code reports back through showRemarks or showError and
 * says whether each result belongs to a refresh or a load-more. The page counter is shared through
 * getPage and setPage. initView must run before any other method, because it sets the lateinit
 * fields.
 */
package com.zero.xbzx.module.home.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.RemarksGroup
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.studygroup.adapter.HomeWorkListAdapter
import com.zero.xbzx.widget.IEmptyRecyclerView

/**
 * 函数名称：HomeWorkListView
 * 功能描述：作业列表
 *
 */
class HomeWorkListView : BaseMvpView() {
    private lateinit var refresh_layout: SmartRefreshLayout
    lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var adapter: HomeWorkListAdapter
    /**
     * Page counter that the caller reads and writes. This class only steps it back, on a failed
     * load-more.
     */
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.ui_home_work_list_layout
    }

    fun initView(context: Context, onRefresh: (() -> Unit)?, onLoadMore: (() -> Unit)?, itemListener: ((RemarksGroup, Int) -> Unit)?) {
        refresh_layout = get(R.id.refresh_layout)
        recyclerView = get(R.id.recyclerView)
        recyclerView.setReloadClickListener(HomeWorkListReloadCallback(this))
        adapter = HomeWorkListAdapter(context.applicationContext)
        adapter.setItemClickListener(itemListener)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.adapter = adapter
        refresh_layout.setOnRefreshListener(HomeWorkListRefreshCallback(onRefresh))
        refresh_layout.setOnLoadMoreListener(HomeWorkListLoadMoreCallback(onLoadMore))
        // Starts the first load at once, so the onRefresh lambda fires without the user pulling.
        refresh_layout.autoRefresh()
    }

    fun reload() {
        refresh_layout.autoRefresh()
    }

    fun showError(isRefresh: Boolean, code: ResultCode) {
        if (!isRefresh) {
            // A failed load-more steps the page back by one, for example from 3 to 2, and closes
            // the footer.
            page--
            refresh_layout.finishLoadMore(0)
        } else {
            // A failed refresh clears the list and passes the result code to the recycler view for
            // its state display.
            adapter.setDataList(null)
            refresh_layout.finishRefresh(0)
            recyclerView.stateCode = code.code()
        }
    }

    fun showRemarks(models: List<RemarksGroup>, isRefresh: Boolean) {
        // Load-more stays enabled only when exactly 8 items arrive. A batch of 8 keeps it on, and
        // a batch of 5 turns it off.
        refresh_layout.setEnableLoadMore(models.size == 8)
        if (isRefresh) {
            recyclerView.hideLoading()
            adapter.setDataList(models)
            refresh_layout.finishRefresh(0)
        } else {
            adapter.addDataList(models)
            refresh_layout.finishLoadMore(0)
        }
    }

    fun getPage(): Int {
        return page
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun locateGroup(groupId: String?) {
        if (groupId == null || groupId.isBlank()) {
            return
        }
        // Scrolls to the first group whose id matches. A null or blank id, or no match, leaves the
        // scroll position unchanged.
        for (obj in adapter.dataList) {
            val group = obj as RemarksGroup
            if (group.id == groupId) {
                recyclerView.getRecycler().scrollToPosition(adapter.dataList.indexOf(group))
                break
            }
        }
    }
}
