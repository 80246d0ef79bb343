/*
 * Shows a paged, pull-to-refresh list of RemarksGroup items under a fixed challenge header, with
 * an empty-state message. setupView must be called first: it binds every lateinit view, builds the
 * adapter, wires the optional callbacks and starts a refresh at once. Results arrive through
 * showTasks, which replaces or appends the adapter's data. They can also arrive through
 * onWorkLoadResult, which closes the pending gesture and shows a state code.
 */
package com.zero.xbzx.module.studygroup.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.RemarksGroup
import com.zero.xbzx.api.studygroup.bean.SignTask
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.download.ColorTextUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.adapter.WorkTaskAdapter
import com.zero.xbzx.widget.IEmptyRecyclerView
import com.zero.xbzx.widget.RecycleViewDivider

class WorkTaskView : BaseMvpView() {
    private lateinit var adapter: WorkTaskAdapter
    private lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var titleWorkLayout: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var hintView: TextView
    private lateinit var actionView: TextView
    private lateinit var iconView: ImageView
    private lateinit var hintLayout: View
    lateinit var workAllText: TextView
    lateinit var workWaitText: TextView
    lateinit var lineView: View
    lateinit var lineWaitView: View
    var signTask: SignTask? = null
    /**
     * This class never increments page; onWorkLoadResult steps it back by one when its status is
     * false.
     */
    var page = 1

    override fun getLayoutId(): Int = R.layout.work_task_view

    fun setupView(
        context: Context,
        onRefresh: (() -> Unit)?,
        onLoadMore: (() -> Unit)?,
    ) {
        titleView = findViewById(R.id.titleTv)
        hintView = findViewById(R.id.hintTv)
        hintView.setText(R.string.prize_pool_challenge_hint)
        actionView = findViewById(R.id.actionTv)
        ColorTextUtils.setColorText(
            actionView, context.getString(R.string.prize_pool_challenge), Color.BLACK,
            "作业抢占名额吧！"
        )
        titleView.setText(R.string.prize_pool_winners)
        val closeIv = findViewById<ImageView>(R.id.closeIv)
        iconView = findViewById<ImageView>(R.id.iconIv)
        hintLayout = findViewById<View>(R.id.hintLayout)
        titleWorkLayout = findViewById<View>(R.id.title_work) as LinearLayout
        recyclerView = findViewById<View>(R.id.recyclerView) as IEmptyRecyclerView
        workAllText = findViewById<View>(R.id.tv_work_all) as TextView
        workWaitText = findViewById<View>(R.id.tv_work_wait) as TextView
        lineView = findViewById<View>(R.id.vv_line)
        lineWaitView = findViewById<View>(R.id.vv_line_wait)
        titleWorkLayout.setVisibility(View.VISIBLE)
        adapter = WorkTaskAdapter(context.applicationContext)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        // An 8 dp value, converted to pixels, sizes the white RecycleViewDivider added below.
        val dp = IntentUtils.dpToPx(
            context,
            8f
        )
            .toInt()
        val divider = RecycleViewDivider(0, Color.WHITE, dp, 0, 0)
        recyclerView.addDivider(divider)
        recyclerView.setAdapter(adapter)
        recyclerView.setEmptyText("你还没有上传过作业哦~")
        refreshLayout =
            findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout
        refreshLayout.setOnRefreshListener(
            WorkTaskRefreshListener (
                onRefresh
            )
        )
        refreshLayout.setOnLoadMoreListener(
            WorkTaskLoadMoreListener(
                onLoadMore
            )
        )
        // The listeners are attached first, so this immediate refresh reaches onRefresh, and so
        // does any refresh started from the list's reload button; with a null callback nothing is
        // loaded.
        refreshLayout.autoRefresh()
        recyclerView.setReloadClickListener {
            refreshLayout.autoRefresh()
        }
        iconView.setImageResource(R.drawable.happy_boy)
    }

    fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    fun showTasks(tasks: MutableList<RemarksGroup>, isRefresh: Boolean) {
        // An empty page disables further load-more, and the next non-empty page clears the flag
        // again.
        refreshLayout.setNoMoreData(tasks.isEmpty())
        // A refresh replaces the list and hides the loading state; a load-more appends to what is
        // already shown.
        if (isRefresh) {
            adapter.setDataList(tasks)
            refreshLayout.finishRefresh()
            recyclerView.hideLoading()
        } else {
            adapter.addDataList(tasks)
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * A false status steps page back and closes the load-more. A true status clears the list,
     * closes the refresh and hands the result code to the list's state display.
     */
    fun onWorkLoadResult(status: Boolean, code: ResultCode) {
        if (!status) {
            page--
            refreshLayout.finishLoadMore()
        } else {
            adapter.setDataList(null)
            refreshLayout.finishRefresh()
            recyclerView.setStateCode(code.code())
        }
    }

}
