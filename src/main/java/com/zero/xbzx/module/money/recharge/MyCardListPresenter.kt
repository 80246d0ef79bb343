/*
 * Drives a paged, pull-to-refresh list in one of two modes chosen by listType: card mode uses
 * StudentCardBagListAdapter, where an item click starts picture selection, and exchange-record
 * mode uses VoucherAdapter. setupView must run before any other call because it binds the lateinit
 * views and builds the adapter for the chosen mode. The host supplies refresh and load-more
 * callbacks, which fire from pull gestures and from the empty view's reload button. Results come
 * back through onVoucherRecordsLoaded or onCardRecordsLoaded, which replace the list on refresh or
 * append on load-more, and finishLoading stops the gesture when a request fails. pageIndex counts
 * delivered pages and is exposed so the host can set and read it.
 */
package com.zero.xbzx.module.money.recharge

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.money.model.TeacherCardRecord
import com.zero.xbzx.api.pay.model.VoucherInfo
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.module.money.adapter.StudentCardBagListAdapter
import com.zero.xbzx.module.money.adapter.VoucherAdapter
import com.zero.xbzx.module.money.presenter.MyCardListFragment
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.widget.IEmptyRecyclerView

class MyCardListPresenter : BasePresenter<MyCardListFragment>() {
    private lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Only the adapter for the current listType is created in setupView, so card methods work only
     * in mode 1 and voucher methods only in the other mode.
     */
    private lateinit var adapter: StudentCardBagListAdapter //卡券

    lateinit var adapterQuestion: VoucherAdapter //兑换记录
    /**
     * Starts at 1 and rises by one for each page delivered, so after the first page arrives it
     * reads 2.
     */
    private var pageIndex = 1
    /**
     * A value of 1 selects the card list; any other value selects the exchange-record list.
     */
    private var listType = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_my_card_list
    }

    fun setupView(listTabType: Int, context: Context, refreshCallback: (() -> Unit)?, loadCallback: (() -> Unit)?) {
        this.listType = listTabType
        recyclerView = get(R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        refreshLayout = get(R.id.refreshLayout)
        if (listType == 1) {
            adapter = StudentCardBagListAdapter(context)
            recyclerView.setAdapter(adapter)
            adapter.clickListener = { _, _ ->
                openSelectPic()
            }
        } else {
            adapterQuestion = VoucherAdapter(context)
            recyclerView.setAdapter(adapterQuestion)
            recyclerView.setEmptyText("你还没有兑换记录哦~")
        }

        refreshLayout.setOnRefreshListener(RefreshCallback(refreshCallback))
        refreshLayout.setOnLoadMoreListener(LoadMoreCallback(loadCallback))

        // Fast repeated taps are ignored; otherwise the loading state is shown and the refresh
        // callback is reused, and nothing happens if no refresh callback was given.
        recyclerView.setReloadClickListener {

            if (!ClickUtils.isFastClick()) {
                if (refreshCallback != null) {
                    showLoading()
                    refreshCallback.invoke()
                }
            }
        }
    }

    /** The list waits for its first page: the loading state until a page or a failure comes. */
    fun loadAdapter() {
        recyclerView.resetState()
    }

    private class RefreshCallback(private val callback: (() -> Unit)?) : OnRefreshListener {

        //刷新
        override fun onRefresh(it: RefreshLayout) {

            callback?.invoke()
        }
    }

    private class LoadMoreCallback(private val callback: (() -> Unit)?) : OnLoadMoreListener {
        override fun onLoadMore(it: RefreshLayout) {
            callback?.invoke()
        }
    }

    /**
     * 兑换记录
     */
    fun onVoucherRecordsLoaded(records: List<VoucherInfo>, requestedBeforeId: Boolean) {
        recyclerView.showContent()

        // A true flag is the refresh path, which replaces the list and ends the refresh spinner;
        // false is the load-more path, which appends items and ends the load-more spinner.
        if (requestedBeforeId) {
            refreshLayout.finishRefresh()
            adapterQuestion.setDataList(records)
        } else {
            refreshLayout.finishLoadMore()
            adapterQuestion.addDataList(records)
        }
        // An empty page stops further load-more, yet pageIndex still advances: if page 3 comes
        // back empty, no-more-data is set and the counter becomes 4.
        refreshLayout.setNoMoreData(records.isEmpty())
        pageIndex++
    }

    /**
     * 礼品卡
     */
    fun onCardRecordsLoaded(records: MutableList<TeacherCardRecord>, requestedBeforeId: Boolean) {
        recyclerView.showContent()

        if (requestedBeforeId) {
            refreshLayout.finishRefresh()
            adapter.setDataList(records)
        } else {
            refreshLayout.finishLoadMore()
            adapter.addDataList(records)
        }
        refreshLayout.setNoMoreData(records.isEmpty())
        pageIndex++
    }


    fun finishLoading(refresh: Boolean, status: ResultCode) {
        // A failed refresh clears the list and passes the status code to the list view so it can
        // show the matching empty or error state; a failed load-more keeps the loaded items and
        // leaves pageIndex unchanged.
        if (refresh) {
            refreshLayout.finishRefresh()
            if (listType == 1)
                adapter.setDataList(null)
            else
                adapterQuestion.setDataList(null)
            recyclerView.setStateCode(status.code())

        } else {
            refreshLayout.finishLoadMore()
        }
    }


    /**
     * 删除兑换记录
     */
    fun removeVoucherAt(index: Int) {
        // The index is a position in the adapter's current list.
        adapterQuestion.removeItem(index)
    }

    /**
     * 删除礼品卡记录
     */
    fun removeRecord(teacherCardId: String) {
        // An empty id or an empty list does nothing; otherwise the first record whose id matches
        // is found by a linear scan, and no match returns without a change.
        if (!TextUtils.isEmpty(teacherCardId)) {
            if (adapter.itemCount > 0) {
                var removeIndex = -1
                for ((index, record) in adapter.dataList.withIndex()) {
                    if (TextUtils.equals(record.id, teacherCardId)) {
                        removeIndex = index
                        break
                    }
                }

                if (removeIndex < 0) {
                    return
                }
                // The item is removed from the adapter's own list, then only that row is notified,
                // so the rest of the list is not rebound.
                adapter.dataList.removeAt(removeIndex)
                adapter.notifyItemRemoved(removeIndex)
            }
        }
    }

    fun openSelectPic() {
        var context = App.instance().context
        // When all three permissions are already held, SelectPicActivity opens at once with
        // enterType 0. NEW_TASK is needed because the start comes from the application context,
        // not an activity.
        if (PermissionUtils.hasPermissions(context, Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            val intent = Intent(App.instance().context, SelectPicActivity::class.java)
            intent.putExtra("enterType", 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.instance().context.startActivity(intent)
        } else {
            // Permission is requested through whichever activity is on top of the stack, which
            // must be a BaseActivity for this cast to succeed.
            val currentActivity = ActivityStack.getInstance().currentActivity() as BaseActivity<*, *>
            currentActivity.requestPermission(
                    "获取相册需要申请开通系统拍照权限，是否申请开通？",
                    arrayOf(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PermissionGrantCallback()
            )
        }
    }

    /**
     * Granting permission opens the same picture screen as the direct path; denying it only shows
     * a short toast.
     */
    class PermissionGrantCallback : PermissionCallback {
        override fun onGetPermission() {
            var context = App.instance().context
            val intent = Intent(context, SelectPicActivity::class.java)
            intent.putExtra("enterType", 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.instance().context.startActivity(intent)
        }

        override fun onPermissionDenied() {
            Toast.makeText(App.instance().context, "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show()
        }
    }

    //设置页码
    fun setPageIndex(value: Int) {
        // Overwrites the counter that the page-loaded handlers advance; getPageIndex reads it
        // back.
        pageIndex = value
    }

    fun getPageIndex(): Int {
        return pageIndex
    }
}
