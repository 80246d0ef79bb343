/*
 * Robolectric tests for two pages reached from the main screen's 我的 tab through openFromMyTab:
 * homework correction and my courses. The homework test reads the first pager page's list, opens a
 * row's detail for a result and hands the detail's result back, then goes through the camera
 * entrance to SelectPicActivity and fakes a capture result to check the list is loaded again. The
 * course test reads the time tags of the play history rows and switches the segment tab to the
 * bought list. The row extension lays a RecyclerView out before fetching a row, which each row
 * read here needs.
 */
package com.zero.xbzx.homestudy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SegmentTabLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.home.openFromMyTab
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

/** Homework correction (tabs, list, detail, refreshed after an upload) and my courses (play history, bought), from the 我的 tab. */
@RunWith(RobolectricTestRunner::class)
class HomeWorkAndCourseTest {
    @Before
    fun start() = startServerAndLogin()

    @After
    fun stop() = StubServer.stop()

    /**
     * A RecyclerView has no view holders until measured and laid out; the 1000 by 4000 box leaves
     * room for the rows read, and !! fails if the position is still not laid out.
     */
    private fun RecyclerView.row(position: Int) = apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        .findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun homeworkListOpensDetailAndComesBack() {
        val activity = openFromMyTab(R.id.myHomeWorkTv, HomeWorkListActivity::class.java)
        val lists = activity.findViewById<ViewPager>(R.id.viewPager)
        // The pager's first child holds the list that starts with one row in 批阅中, read through
        // IEmptyRecyclerView's recycler.
        val running = (lists.getChildAt(0) as android.view.ViewGroup).findViewById<IEmptyRecyclerView>(R.id.recyclerView).recycler
        waitFor { running.adapter?.itemCount == 1 }
        val row = running.row(0)
        assertEquals("数学练习册第12页", row.findViewById<TextView>(R.id.nameTv).text.toString())
        assertEquals("批阅中", row.findViewById<TextView>(R.id.stateTv).text.toString())

        row.performClick()
        // The row starts the detail for a result, so its intent is read from the for-result queue
        // and carries groupId r6001.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("r6001", started.intent.getStringExtra("groupId"))
        val detail = Robolectric.buildActivity(StudentHomeWorkDetailActivity::class.java, started.intent).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.nameTv).text.toString() == "数学练习册第12页" }
        // The detail sets a result with the same groupId, which receiveResult hands back to the
        // list by hand.
        val result = shadowOf(detail).resultIntent
        assertEquals("r6001", result.getStringExtra("groupId"))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)

        // Granting up front skips the permission prompt, so the camera tap opens the picker at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<android.view.View>(R.id.camera).performClick()
        val camera = shadowOf(activity).nextStartedActivity
        assertEquals(SelectPicActivity::class.java.name, camera.component!!.className)
        // This camera entrance sends question_entrance 2, the same number HomeWebJobsTest sees for
        // workCorrectIv.
        assertEquals(2, camera.getIntExtra("question_entrance", -1))

        // the photo is uploaded and asked: the list (emptied here) is loaded again
        (running.adapter as BaseAdapter<*, *>).removeItem(0)
        // Robolectric resolves no activity for ACTION_IMAGE_CAPTURE by default, so a resolve entry
        // is added for the picker's capture intent.
        val capture = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Capture" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), capture)
        val pick = Robolectric.buildActivity(SelectPicActivity::class.java, camera).setup().get()
        // The capture answers with an 8 by 8 bitmap in the data extra, a camera-style thumbnail,
        // which starts the upload and the question.
        shadowOf(pick).receiveResult(shadowOf(pick).nextStartedActivity, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        waitFor { running.adapter?.itemCount == 1 }
    }

    @Test
    fun myCoursesShowPlayHistoryByWeekAndBoughtCourses() {
        val activity = openFromMyTab(R.id.myCourseTv, MyCourseActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val history = (pager.getChildAt(0) as android.view.ViewGroup).findViewById<IEmptyRecyclerView>(R.id.recyclerView).recycler
        // The stub server gives two history rows, tagged 一周内 and 更早 in that order.
        waitFor { history.adapter?.itemCount == 2 }
        assertEquals("一周内", history.row(0).findViewById<TextView>(R.id.timeTagTv).text.toString())
        assertEquals("更早", history.row(1).findViewById<TextView>(R.id.timeTagTv).text.toString())

        // The segment layout's first child holds the tabs, and clicking its second child selects
        // pager page 1.
        activity.findViewById<SegmentTabLayout>(R.id.tabLayout).getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(1).performClick() }
        assertEquals(1, pager.currentItem)
        // The bought list is found on the pager's second child.
        val bought = pager.getChildAt(1).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { bought.adapter?.itemCount == 1 }
    }
}
