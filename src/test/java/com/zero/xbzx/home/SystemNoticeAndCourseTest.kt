package com.zero.xbzx.home

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.module.course.presenter.CourseDetailActivity
import com.zero.xbzx.module.messagecenter.presenter.SystemNoticeActivity
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Issue 7 jobs 10 (system notices) and 19 (a recommended course opens its detail, which updates the lists). */
@RunWith(RobolectricTestRunner::class)
class SystemNoticeAndCourseTest {
    @Before
    fun setUp() = startServerAndLogin()

    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun systemNoticesAreListedNewestFirst() {
        val activity = Robolectric.buildActivity(SystemNoticeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.noticeRecycler)
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("系统升级通知", first.findViewById<TextView>(R.id.noticeTitleTv).text.toString())
    }

    @Test
    fun courseDetailLoadsByIdAndPostsTheCurrentCounts() {
        var updated: Course? = null
        val listener = object : EventListener {
            override fun getEventName() = "course_item_update"
            override fun onEvent(event: BusEvent) {
                updated = event.params[0] as Course
            }
        }
        EventBus.getInstance().register(listener)
        try {
            val intent = Intent().putExtra("id", "c1003")
            val activity = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
            waitFor { updated != null }
            assertEquals(3020L, updated!!.favour)
            assertEquals("英语时态总结", activity.findViewById<TextView>(R.id.courseTitleTv).text.toString())
            assertEquals("12.34万次播放 · 3020人喜欢", activity.findViewById<TextView>(R.id.courseCountTv).text.toString())
        } finally {
            EventBus.getInstance().unregister(listener)
        }
    }
}
