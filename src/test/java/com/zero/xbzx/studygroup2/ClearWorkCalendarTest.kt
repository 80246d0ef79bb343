/*
 * Opens the zeroing screen for group g4001 with Joda's clock fixed at the time of the seeded
 * upload, so the calendar opens on that upload's month and day. The day list and the month marks
 * both load from the stub server. markedDays reads which cells show their dot, and cell finds a
 * cell by its day-number text, so tapping 8 moves the list to a day with no uploads.
 */
package com.zero.xbzx.studygroup2

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.necer.calendar.Miui10Calendar
import com.zero.hyzx.student.R
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.studygroup.adapter.ClearWorkTaskAdapter
import com.zero.xbzx.module.studygroup.presenter.ClearWorkActivity
import com.zero.xbzx.stub.server.StubServer
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The zeroing calendar marks the month's upload days and lists the chosen day's uploads. */
@RunWith(RobolectricTestRunner::class)
class ClearWorkCalendarTest {
    @Before
    fun login() {
        startServerAndLogin()
        // the calendar opens on "today": the day of the seeded upload sg1 (task st1 of g4001)
        DateTimeUtils.setCurrentMillisFixed(LocalDateTime(2025, 12, 7, 20, 0).toDate().time)
    }

    @After
    fun stop() {
        // Joda's fixed clock is global, so it is put back to system time to keep later tests on
        // the real clock.
        DateTimeUtils.setCurrentMillisSystem()
        StubServer.stop()
    }

    @Test
    fun monthMarksAndDayListShowForTheGroup() {
        val page = Robolectric.buildActivity(ClearWorkActivity::class.java, Intent().putExtra("id", "g4001")).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as ClearWorkTaskAdapter
        // The opening day lists its one upload.
        waitFor { adapter.itemCount == 1 }
        assertEquals("数学作业完成", adapter.getData(0).description)
        // The calendar's first child is the month grid, and each of its children is one day cell.
        val grid = page.findViewById<Miui10Calendar>(R.id.calendarView).getChildAt(0) as ViewGroup
        // Exactly one day, the 7th, carries a dot.
        waitFor { markedDays(grid) == listOf("7") }
        cell(grid, "8").performClick()
        waitFor { adapter.itemCount == 0 }
    }

    private fun cells(grid: ViewGroup) = (0 until grid.childCount).map { grid.getChildAt(it) }

    private fun markedDays(grid: ViewGroup) = cells(grid).filter { it.findViewById<View>(R.id.dotView).visibility == View.VISIBLE }
        .map { it.findViewById<TextView>(R.id.tv_item).text.toString() }

    /**
     * first throws if no cell shows that day number.
     */
    private fun cell(grid: ViewGroup, day: String) = cells(grid).first { it.findViewById<TextView>(R.id.tv_item).text.toString() == day }
}
