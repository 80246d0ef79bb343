/*
 * Drives the views of the homework-zeroing screen for ClearWorkActivity: a calendar whose marked
 * days come from setMonthResult, and below it a paged list of SignGroup uploads inside a
 * SmartRefreshLayout. setupCalendar must run before any other method, since it creates the
 * adapters and the refresh layout the others use. Load-more raises page before calling back, and a
 * failed later page lowers it again.
 */
package com.zero.xbzx.module.studygroup.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.necer.calendar.BaseCalendar
import com.necer.calendar.Miui10Calendar
import com.necer.enumeration.DateChangeBehavior
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.studygroup.bean.SignGroup
import com.zero.xbzx.common.filter.ContentChecker
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.studygroup.adapter.ClearWorkTaskAdapter
import com.zero.xbzx.module.studygroup.adapter.SimpleCalendarAdapter
import com.zero.xbzx.module.studygroup.presenter.ClearWorkActivity
import org.joda.time.LocalDate

/** The homework-zeroing calendar: days with uploads marked, the chosen day's uploads below, paged. */
class ClearWorkDelegate : BaseMvpView() {
    private lateinit var calendar: Miui10Calendar
    private lateinit var calendarAdapter: SimpleCalendarAdapter
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: ClearWorkTaskAdapter
    var page = 1
    val sensitiveWordChecker = SensitiveWordChecker()

    override fun getLayoutId() = R.layout.activity_clear_work

    /**
     * [calendarListener] gets each calendar change; pulling down calls [setupRefresh] (the day from page 1),
     * pulling up raises the page and calls [monthBack].
     */
    fun setupCalendar(
        calendarListener: (BaseCalendar, Int, Int, LocalDate, DateChangeBehavior) -> Unit,
        monthBack: () -> Unit,
        setupRefresh: () -> Unit
    ) {
        adapter = ClearWorkTaskAdapter(context)
        get<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ClearWorkDelegate.adapter
        }
        refreshLayout = get(R.id.refresh_layout)
        refreshLayout.setOnRefreshListener(WorkTaskRefreshListener(setupRefresh))
        refreshLayout.setOnLoadMoreListener(WorkTaskLoadMoreListener {
            // Raised before monthBack runs, so the callback sees the page it should load.
            page++
            monthBack()
        })
        calendarAdapter = SimpleCalendarAdapter()
        calendar = get(R.id.calendarView)
        calendar.setCalendarAdapter(calendarAdapter)
        // Passes all five calendar arguments on unchanged.
        calendar.setOnCalendarChangedListener { base, year, month, date, behavior -> calendarListener(base, year, month, date, behavior) }
    }

    /** The chosen day changed: its uploads are loaded again from page 1. */
    fun updateCalendar() {
        // Goes through the refresh listener, so it takes the same path as a pull.
        refreshLayout.autoRefresh()
    }

    fun setMonthResult(days: List<String>) {
        // Each listed day maps to true and the map replaces the previous marks, so a day left out
        // is no longer marked.
        calendarAdapter.dateMarks = days.associateWith { true }
        calendar.notifyCalendar()
    }

    fun setDayResults(groups: List<SignGroup>?, isFirst: Boolean) {
        // A null or empty page turns load-more off.
        refreshLayout.setNoMoreData(groups.isNullOrEmpty())
        refreshLayout.showPage(adapter, groups, isFirst)
    }

    fun finishLoading(isFirst: Boolean, code: ResultCode) {
        // Only a failed later page is taken back: if page 3 fails, page returns to 2, so the next
        // raise asks for 3 again.
        if (!isFirst) page--
        refreshLayout.finishPage(isFirst)
    }

    /** The reminder went to the group's messages. */
    fun onSignSuccess() {
        (host as ClearWorkActivity).dismissDialog()
        // The toast follows closing the host's dialog, and the cast needs the host to be a
        // ClearWorkActivity.
        showToast("已提醒小组成员上传作业")
    }

    /**
     * Wraps a ContentChecker; containsSensitiveWord returns whatever its check gives for the text.
     */
    class SensitiveWordChecker {
        private val checker = ContentChecker()

        fun containsSensitiveWord(text: String) = checker.check(text)
    }
}
