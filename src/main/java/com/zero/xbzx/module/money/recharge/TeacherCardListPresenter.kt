/*
 * Runs a card list screen with pull-to-refresh and load more. initView binds the title bar, the
 * list, the adapter and the refresh callbacks; the caller then reports fetched pages through
 * setTeacherCards, or failures through showResult. Both report methods branch on isRefresh: one
 * side replaces the list and closes the refresh, and the other appends and closes the load more.
 * getNextClass switches the adapter's mode once the list is set up.
 */
package com.zero.xbzx.module.money.recharge

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.money.model.TeacherCardRecord
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.module.money.adapter.StudentCardBagListAdapter
import com.zero.xbzx.module.money.presenter.MyTeacherCardLoseListActivity
import com.zero.xbzx.widget.IEmptyRecyclerView

class TeacherCardListPresenter : BasePresenter2<MyTeacherCardLoseListActivity>() {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var adapter: StudentCardBagListAdapter

    override fun getLayoutId() = R.layout.module_my_support_gift_card_list

    private fun initRefreshLayout(onRefresh: (() -> Unit)?, onLoadMore: (() -> Unit)?) {
        refreshLayout = get(R.id.refresh_layout_workcard)
        // Besides calling onRefresh, each pull clears the recycler view's empty or error state;
        // recyclerView is assigned in initView before this listener is set.
        refreshLayout.setOnRefreshListener {
            onRefresh?.invoke()
            recyclerView.resetState()
        }
        refreshLayout.setOnLoadMoreListener(TeacherCardLoadMoreListener(onLoadMore))
    }

    fun initView(onRefresh: (() -> Unit)?, onLoadMore: (() -> Unit)?) {
        recyclerView = get(R.id.rv_redspace_list)
        val tvCenter = get<TextView>(R.id.tv_center)
        val ivBack = get<ImageView>(R.id.iv_back)
        tvCenter.text = "我的卡券"
        ivBack.setOnClickListener {
            activity?.finish()
        }
        initRefreshLayout(onRefresh, onLoadMore)

        // Falls back to the app-wide context when no activity is attached.
        val context = activity?.applicationContext ?: App.instance().context
        adapter = StudentCardBagListAdapter(context)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        // The same onRefresh callback also handles taps on the empty or error view.
        recyclerView.setReloadClickListener(ReloadListener(onRefresh))
    }

    /** The list moves on to the next class of cards, the lost ones: every row in the expired layout. */
    fun getNextClass() {
        adapter.validMode = false
    }

    fun setTeacherCards(dataList: List<TeacherCardRecord>, isRefresh: Boolean) {
        if (isRefresh) {
            recyclerView.showContent()
            // The 0 argument closes the refresh indicator with no delay.
            refreshLayout.finishRefresh(0)
            adapter.dataList = dataList
        } else {
            // An empty page marks the end of the data so no further load more is offered, and a
            // non-empty page turns it back on.
            refreshLayout.setNoMoreData(dataList.isEmpty())
            adapter.addDataList(dataList)
            refreshLayout.finishLoadMore(0)
        }
    }

    fun showResult(isRefresh: Boolean, code: ResultCode) {
        if (isRefresh) {
            // A failed refresh leaves the adapter's rows in place and passes the result code to
            // the recycler view's state display.
            recyclerView.setStateCode(code.code())
            refreshLayout.finishRefresh(0)
        } else {
            refreshLayout.finishLoadMore(0)
        }
    }

    // Reloads on a tap of the empty/error view, ignoring repeated quick taps
    private class ReloadListener(private val action: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            if (ClickUtils.isFastClick()) {
                return
            }
            // Any loading dialog is closed before the reload starts.
            LoadingUtils.dismiss()
            action?.invoke()
        }
    }

    private class TeacherCardLoadMoreListener(private val action: (() -> Unit)?) : OnLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            action?.invoke()
        }

    }
}
