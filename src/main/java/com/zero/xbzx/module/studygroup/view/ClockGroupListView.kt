/*
 * Drives a screen made of a sign-in status header and a pull-to-refresh, paged list of ClockGroup
 * entries. initViews must run first, because it binds every lateinit view, builds the adapter and
 * wires the refresh and load-more gestures to the caller's lambdas. The caller then pushes data
 * back in: showClockResult fills the header, showTasks fills or extends the list, and
 * showLoadState ends a refresh or load-more. pageIndex is shared page state that callers read and
 * advance. This class only steps it back, when a load fails.
 */
package com.zero.xbzx.module.studygroup.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.entities.ClockGroup
import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.api.studygroup.TaskResultModel
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.chat.page.adapter.ClockGroupAdapter
import com.zero.xbzx.module.studygroup.presenter.ClockGroupListActivity
import com.zero.xbzx.download.ColorTextUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.widget.IEmptyRecyclerView
import com.zero.xbzx.widget.RecycleViewDivider

import java.text.SimpleDateFormat
import java.util.Locale

class ClockGroupListView : BasePresenter2<ClockGroupListActivity>() {
    private lateinit var clockTimeTv: TextView
    private lateinit var noCompleteTv: TextView
    private lateinit var personNumTv: TextView
    private lateinit var tv_upload_works: TextView
    private lateinit var adapter: ClockGroupAdapter
    private lateinit var recyclerView: IEmptyRecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    
    /**
     * Page counter for list requests. It starts at 1 and is decremented by showLoadState on
     * failure, so the same page can be requested again.
     */
    var pageIndex = 1


    override fun getLayoutId(): Int {
        return R.layout.activity_clock_group_list
    }

    /**
     * Sets the header in three possible states. With a group record, it shows the done text and
     * the formatted clock time and hides the button. Without a group record, it shows the task
     * content (or a fallback line) and an enabled blue button. The last check overrides both of
     * these when the task has ended with no group record. Nothing changes when the result is
     * empty.
     */
    fun showClockResult(resultResponse: ResultResponse<TaskResultModel<ClockGroup, ClockTask>>) {
        val result = resultResponse.result
        if (IntentUtils.isNotEmpty(result)) {
            // The button is shown first, and the branches below may hide it again.
            tv_upload_works!!.visibility = View.VISIBLE
            if (IntentUtils.isNotEmpty(result?.group)) {
                noCompleteTv!!.text = "你已完成签到！"
                tv_upload_works!!.visibility = View.GONE
                clockTimeTv!!.visibility = View.VISIBLE
                // Formats only hours and minutes. For example, a clockTime of 7:05 pm becomes
                // "19:05".
                val df = SimpleDateFormat("HH:mm", Locale.getDefault())
                if (IntentUtils.isNotEmpty(result?.group)) {
                    clockTimeTv!!.text = clockTimeTv!!.context.getString(R.string.clock_time, df.format(result?.group?.clockTime))
                }
            } else {
                // The fallback text is used when task is missing or its content is blank or
                // whitespace.
                noCompleteTv!!.text = if (IntentUtils.isNotEmpty(result?.task) && result?.task?.content?.isNotBlank() == true) result?.task?.content else "自律使我自由"
                clockTimeTv!!.visibility = View.GONE
                tv_upload_works!!.text = "签到"
                tv_upload_works!!.isEnabled = true
                tv_upload_works!!.setTextColor(
                        ContextCompat.getColor(
                                App.instance().context, R.color.blue_color))
            }
            // A missing task or doneCount shows 0. The number is then drawn in black inside the
            // formatted string.
            val codeValue = result?.task?.doneCount ?: 0
            val text = personNumTv!!.context.getString(R.string.clock_num, codeValue)
            ColorTextUtils.setColorText(personNumTv!!, text, Color.BLACK, "$codeValue")

            // Runs after both branches, so a finished task with no group record replaces whatever
            // the branches set with the missed-sign-in text.
            if (IntentUtils.isNotEmpty(result?.isEnd) && result?.isEnd!! && !IntentUtils.isNotEmpty(result?.group)) {
                noCompleteTv!!.text = "很遗憾，本次未签到！"
                clockTimeTv!!.visibility = View.GONE
                tv_upload_works!!.visibility = View.GONE
            }
        }
    }


    /**
     * Load-more stays enabled only when a batch holds at least 8 items. A batch of 8 keeps it on,
     * and a batch of 5 turns it off.
     */
    fun showTasks(tasks: List<ClockGroup>, isRefresh: Boolean) {
        refreshLayout.setEnableLoadMore(tasks.size >= 8)

        if (isRefresh) {
            // A refresh replaces the whole list, while a load-more appends to it.
            adapter.dataList = tasks
            refreshLayout.finishRefresh()
            recyclerView.showContent()
        } else {
            adapter.addDataList(tasks)
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * A failure rolls pageIndex back and closes the load-more footer. On success, the result code
     * is forwarded to the recycler view's state display and the refresh header is closed.
     */
    fun showLoadState(isSuccess: Boolean, code: ResultCode) {
        if (!isSuccess) {
            pageIndex--
            refreshLayout.finishLoadMore()
        } else {
            recyclerView.setStateCode(code.code())
            refreshLayout.finishRefresh()
        }
    }

    /**
     * Load-more starts disabled and is only switched on later by showTasks. A null lambda makes
     * its gesture a no-op.
     */
    fun initViews(context: Context, refreshAction: (() -> Unit)?, loadMoreAction: (() -> Unit)?, itemClickAction: ((ClockGroup, Int) -> Unit)?) {
        clockTimeTv = get(R.id.clockTimeTv)
        personNumTv = get(R.id.personNumTv)
        noCompleteTv = get(R.id.noCompleteTv)
        tv_upload_works = get(R.id.tv_upload_works)

        recyclerView = get(R.id.recyclerView)
        // The adapter gets the application context rather than the passed context.
        adapter = ClockGroupAdapter(context.applicationContext)
        adapter.clickListener = itemClickAction
        val color = ContextCompat.getColor(context, R.color.divider_color)
        val itemDecoration = RecycleViewDivider(
                0, color, IntentUtils.dpToPx(context, 0.5f).toInt(), 0, 0)
        recyclerView.addDivider(itemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        refreshLayout = get(R.id.refresh_layout)
        refreshLayout.setEnableLoadMore(false)

        refreshLayout.setOnRefreshListener(RefreshCallback(refreshAction))
        refreshLayout.setOnLoadMoreListener(LoadMoreCallback(loadMoreAction))

        // The reload action goes through autoRefresh, so it reaches refreshAction through the
        // refresh listener.
        recyclerView.setReloadClickListener { refreshLayout.autoRefresh() }
    }

    /**
     * Replaces the item in place and notifies with a payload, so only that row is rebound. The
     * position must lie within the adapter's current list.
     */
    fun updateItem(model: ClockGroup, position: Int) {
        adapter.dataList[position] = model
        adapter.notifyItemChanged(position, "")
    }

    /**
     * Wraps a nullable lambda; a null callback makes onRefresh do nothing.
     */
    private class RefreshCallback(
            private val callback: (() -> Unit)?
    ) : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            callback?.invoke()
        }
    }

    /**
     * Load-more counterpart of RefreshCallback: a null callback makes onLoadMore do nothing.
     */
    private class LoadMoreCallback(
            private val callback: (() -> Unit)?
    ) : OnLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            callback?.invoke()
        }
    }
}
