/*
 * Drives the recently played course list in CoursePlayRecordFragment. setupList builds the
 * adapter, divider and layout manager and connects the refresh, load-more and reload callbacks.
 * Load results then come back through showCourses on success or finishRefresh on failure. A page
 * counter shared with the caller through getPage and setPage moves forward on every successful
 * load. updateCourse replaces one row in place. setupList must run first, because it sets the
 * lateinit adapter the other methods use.
 */
package com.zero.xbzx.module.home.view

import android.content.Intent
import android.text.TextUtils
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.course.presenter.CourseDetailActivity
import com.zero.xbzx.module.home.adapter.CoursePlayRecordAdapter
import com.zero.xbzx.module.home.presenter.CoursePlayRecordFragment
import com.zero.xbzx.widget.RecycleViewDivider
import com.zero.xbzx.widget.cardview.XLinearLayoutManager
import kotlinx.android.synthetic.main.ui_course_play_record_layout.*

/**
 * 函数名称：CoursePlayRecordPresenter
 * 功能描述：最近播放
 *
 */
class CoursePlayRecordPresenter : BasePresenter<CoursePlayRecordFragment>() {

    private lateinit var adapter: CoursePlayRecordAdapter
    // Page number shared with the caller. It starts at 1, showCourses moves it forward, and the
    // caller can reset it with setPage.
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.ui_course_play_record_layout
    }

    /**
     * 完成刷新
     */
    fun finishRefresh(isRefresh: Boolean, code: ResultCode) {
        val refreshLayout = fragment.refreshLayout
        // A failed refresh passes the result code to the recycler view so it can show its state
        // display. A failed load-more only closes the footer.
        if (isRefresh) {
            val recyclerView = fragment.recyclerView
            recyclerView.stateCode = code.code()
            refreshLayout.finishRefresh(0)
        } else {
            refreshLayout.finishLoadMore(0)
        }
    }

    /**
     * 显示课程
     */
    fun showCourses(courses: List<Course>?, isRefresh: Boolean) {
        val refreshLayout = fragment.refreshLayout
        val recyclerView = fragment.recyclerView
        recyclerView.hideLoading()
        // Moves forward even when the batch is empty or null. A refresh that starts with page 1
        // leaves page at 2 once its result arrives.
        page++
        refreshLayout.setNoMoreData(courses == null || courses.isEmpty())
        if (isRefresh) {
            refreshLayout.finishRefresh(0)
            // A refresh replaces the whole list, while a load-more appends to it.
            adapter.setDataList(courses?.toMutableList())
        } else {
            refreshLayout.finishLoadMore(0)
            adapter.addDataList(courses)
        }
    }

    fun getPage(): Int {
        return page
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun setupList(onRefresh: (() -> Unit)?, onLoadMore: (() -> Unit)?) {
        // Returns early when IntentUtils.isActivityInvalid reports the fragment invalid, which
        // leaves the adapter uninitialised.
        if (IntentUtils.isActivityInvalid(fragment)) {
            return
        }
        val context = App.instance().context
        adapter = CoursePlayRecordAdapter(context)
        // 点击课程进入课程详情
        adapter.itemClickListener = { course, _ ->
            course.let {
                // The clicked course is passed to CourseDetailActivity under the extra key info.
                val extras = arrayOf(
                        "info" to it
                )
                val presenterFragment = fragment
                presenterFragment.startActivity(Intent(presenterFragment.context, CourseDetailActivity::class.java).apply {
                    IntentUtils.putExtras(this, *extras)
                })
            }
        }
        val recyclerView = fragment.recyclerView
        // The divider is 10dp, converted to pixels, with edge drawing and last-item drawing
        // switched on.
        val height = DensityUtils.dp2px(App.instance().context, 10f)
        val recycleViewDivider = RecycleViewDivider(0, 0, height, 0, 0)
        recycleViewDivider.setIncludeEdge(true)
        recycleViewDivider.setDrawLastItem(true)
        recyclerView.addDivider(recycleViewDivider)
        recyclerView.setLayoutManager(XLinearLayoutManager(App.instance().context))
        recyclerView.adapter = adapter

        val refreshLayout = fragment.refreshLayout
        // The same onRefresh lambda serves both pull-to-refresh and the recycler view's reload
        // click.
        refreshLayout.setOnRefreshListener(CoursePlayRefreshCallback(onRefresh))
        refreshLayout.setOnLoadMoreListener(CoursePlayLoadMoreCallback(onLoadMore))
        recyclerView.setReloadClickListener(CoursePlayReloadCallback(onRefresh))
    }

    /**
     * 根据播放的课程更新课程列表
     */
    fun updateCourse(course: Course) {
        // Finds the first entry whose id matches, replaces it and refreshes only that row.
        // TextUtils.equals treats two null ids as equal. If no id matches, the list is left
        // unchanged.
        val data = adapter.dataList
        for (i in data.indices) {
            val thisCourse = (data[i] as Course)
            if (TextUtils.equals(course.id, thisCourse.id)) {
                adapter.dataList[i] = course
                adapter.notifyItemChanged(i, "")
                break
            }
        }
    }
}
