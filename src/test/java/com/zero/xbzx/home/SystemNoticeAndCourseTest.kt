/*
 * Robolectric tests for the system notice list and a course's detail page, each against a
 * StubServer started before and stopped after the test. The first goes from the Online tab's
 * systemMsgLayout to SystemNoticeActivity, checks the three notices and which is first, and
 * follows the knowledge push through MessageKnowledgeActivity to CourseDetailActivity. The second
 * opens CourseDetailActivity by id and catches the course_item_update event it posts on EventBus.
 * Activities are built here without keeping their controllers, so teardown only stops the server.
 */
package com.zero.xbzx.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.module.course.presenter.CourseDetailActivity
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.messagecenter.presenter.SystemNoticeActivity
import com.zero.xbzx.module.studygroup.presenter.MessageKnowledgeActivity
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** System notices (a knowledge push opens its landing) and a recommended course (it opens its detail, which updates the lists). */
@RunWith(RobolectricTestRunner::class)
class SystemNoticeAndCourseTest {
    @Before
    fun setUp() = startServerAndLogin()

    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun systemNoticesAreListedNewestFirstAndAKnowledgePushOpensItsCourse() {
        CommonPrefs.setStudyGuide(false)
        val main = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.onLineIv).performClick()
        // Advances the main looper by one second after the Online tab is shown and before the
        // notice entrance is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.findViewById<View>(R.id.systemMsgLayout).performClick()
        val activity = Robolectric.buildActivity(SystemNoticeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.noticeRecycler)
        // The stub server holds three notices, and the wait lasts until the adapter has all of
        // them.
        waitFor { list.adapter!!.itemCount == 3 }
        // A RecyclerView creates no rows until measured and laid out, and
        // findViewHolderForAdapterPosition returns null for a row not laid out; 1080 by 1920
        // leaves room for the three rows.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("系统升级通知", first.findViewById<TextView>(R.id.noticeTitleTv).text.toString())
        first.performClick() // a plain notice opens nothing
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // the knowledge push
        // The landing is built from the intent the knowledge push row started on activity.
        val landing = Robolectric.buildActivity(MessageKnowledgeActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("英语时态", landing.findViewById<TextView>(R.id.tv_detail1).text.toString())
        landing.findViewById<View>(R.id.tv_go_study).performClick()
        val course = shadowOf(landing).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, course.component!!.className)
        assertEquals("c1003", course.getStringExtra("id"))
        // Tapping tv_go_study finishes the landing as it opens the course with id c1003.
        assertTrue(landing.isFinishing)
    }

    @Test
    fun courseDetailLoadsByIdAndPostsTheCurrentCounts() {
        // Set from the event's first param by the listener; waiting for it to be non-null lets the
        // detail's load finish before the assertions.
        var updated: Course? = null
        val listener = object : EventListener {
            override fun getEventName() = "course_item_update"
            override fun onEvent(event: BusEvent) {
                // The cast fails the test if the first param is not a Course.
                updated = event.params[0] as Course
            }
        }
        EventBus.getInstance().register(listener)
        // The finally block unregisters even if a wait or assertion fails, so the listener does
        // not stay on the shared EventBus.
        try {
            val intent = Intent().putExtra("id", "c1003")
            val activity = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
            waitFor { updated != null }
            // favour is a Long, hence 3020L, and the same 3020 appears in the count line below.
            assertEquals(3020L, updated!!.favour)
            assertEquals("英语时态总结", activity.findViewById<TextView>(R.id.courseTitleTv).text.toString())
            assertEquals("12.34万次播放 · 3020人喜欢", activity.findViewById<TextView>(R.id.courseCountTv).text.toString())
        } finally {
            EventBus.getInstance().unregister(listener)
        }
    }
}
