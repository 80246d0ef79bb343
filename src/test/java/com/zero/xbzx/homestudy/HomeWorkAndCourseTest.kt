package com.zero.xbzx.homestudy

import android.Manifest
import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SegmentTabLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.home.presenter.HomeWorkListActivity
import com.zero.xbzx.module.home.presenter.MyCourseActivity
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.module.studygroup.presenter.StudentHomeWorkDetailActivity
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.widget.IEmptyRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import org.robolectric.Shadows.shadowOf

/** Issue 8 jobs 9 (homework correction tabs, list, detail) and 10 (my courses: play history, bought). */
@RunWith(RobolectricTestRunner::class)
class HomeWorkAndCourseTest {
    @Before
    fun start() = startServerAndLogin()

    @After
    fun stop() = StubServer.stop()

    private fun RecyclerView.row(position: Int) = apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        .findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun homeworkListOpensDetailAndComesBack() {
        val activity = Robolectric.buildActivity(HomeWorkListActivity::class.java).setup().get()
        val lists = activity.findViewById<ViewPager>(R.id.viewPager)
        val running = (lists.getChildAt(0) as android.view.ViewGroup).findViewById<IEmptyRecyclerView>(R.id.recyclerView).recycler
        waitFor { running.adapter?.itemCount == 1 }
        val row = running.row(0)
        assertEquals("数学练习册第12页", row.findViewById<TextView>(R.id.nameTv).text.toString())
        assertEquals("批阅中", row.findViewById<TextView>(R.id.stateTv).text.toString())

        row.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("r6001", started.intent.getStringExtra("groupId"))
        val detail = Robolectric.buildActivity(StudentHomeWorkDetailActivity::class.java, started.intent).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.nameTv).text.toString() == "数学练习册第12页" }
        val result = shadowOf(detail).resultIntent
        assertEquals("r6001", result.getStringExtra("groupId"))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<android.view.View>(R.id.camera).performClick()
        val camera = shadowOf(activity).nextStartedActivity
        assertEquals(SelectPicActivity::class.java.name, camera.component!!.className)
        assertEquals(2, camera.getIntExtra("question_entrance", -1))
    }

    @Test
    fun myCoursesShowPlayHistoryByWeekAndBoughtCourses() {
        val activity = Robolectric.buildActivity(MyCourseActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val history = (pager.getChildAt(0) as android.view.ViewGroup).findViewById<IEmptyRecyclerView>(R.id.recyclerView).recycler
        waitFor { history.adapter?.itemCount == 2 }
        assertEquals("一周内", history.row(0).findViewById<TextView>(R.id.timeTagTv).text.toString())
        assertEquals("更早", history.row(1).findViewById<TextView>(R.id.timeTagTv).text.toString())

        activity.findViewById<SegmentTabLayout>(R.id.tabLayout).getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(1).performClick() }
        assertEquals(1, pager.currentItem)
        val bought = pager.getChildAt(1).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { bought.adapter?.itemCount == 1 }
    }
}
