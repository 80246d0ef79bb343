/*
 * Builds the five-page NewStudentMainActivity with the first-run guides marked as seen and
 * switches it to the Online page. It waits until the course and study-plan lists each hold two
 * items. The first test checks what the page shows from the server: the name header, the teacher
 * rows, the activity list and the report figures. The second likes a teacher and reads the stored
 * like back through OnlineAPI. It then opens two study plans, which lead to different screens.
 * Every shell opened is kept in shells and taken down in tearDown before StubServer stops.
 */
package com.zero.xbzx.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zero.hyzx.student.R
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.presenter.StudentGroupInfoActivity
import com.zero.xbzx.module.home.presenter2.OnlineAPI
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.studygroup.presenter.StudentGroupChatActivity
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The five-tab shell and the Online tab's combined load, header, teachers and study plans. */
@RunWith(RobolectricTestRunner::class)
class HomeShellTest {
    @Before
    fun setUp() = startServerAndLogin()

    /**
     * Holds every controller that openOnlineTab builds, so that tearDown can take each one down
     * after the test.
     */
    private val shells = mutableListOf<ActivityController<NewStudentMainActivity>>()

    @After
    fun tearDown() {
        // Pausing, stopping and destroying each shell in order runs its lifecycle callbacks down
        // before the server goes away.
        shells.forEach { it.pause().stop().destroy() }
        StubServer.stop()
    }

    private fun openOnlineTab(): NewStudentMainActivity {
        // a returning student: the first-run guides, which lock the tabs, were seen before
        CommonPrefs.setStudyGuide(false)
        CommonPrefs.setMessageTabGuide(false)
        CommonPrefs.setMyGuide(false)
        // setup runs create, start and resume, and the controller is recorded for tearDown.
        val activity = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().also { shells.add(it) }.get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(5, pager.adapter!!.count)
        // The pager has five pages and opens on page 2.
        assertEquals(2, pager.currentItem)
        activity.findViewById<View>(R.id.onLineIv).performClick()
        // Tapping the Online icon moves the pager to page 0.
        assertEquals(0, pager.currentItem)
        val courses = activity.findViewById<RecyclerView>(R.id.courseRecycler)
        val plans = activity.findViewById<RecyclerView>(R.id.studyTargetRecycler)
        // Both lists fill from the server, so the test waits until each holds two items before the
        // tests read them.
        waitFor { courses.adapter!!.itemCount == 2 && plans.adapter!!.itemCount == 2 }
        return activity
    }

    /** Moves the clock past ClickUtils' double-tap guard. */
    private fun pastClickGuard() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    @Test
    fun onlineTabShowsHeaderSectionsAndReport() {
        val activity = openOnlineTab()
        // The name header is read from the Online fragment's own view, reached through the
        // activity's view delegate.
        assertEquals("小明", activity.mViewDelegate.getOnlineFragment()!!.requireView().findViewById<TextView>(R.id.nameTv).text.toString())
        val teachers = activity.findViewById<RecyclerView>(R.id.teacherRecycler)
        assertEquals(3, teachers.adapter!!.itemCount)
        // an unknown subject code adds no name and no "/"
        assertEquals("擅长：初中英语", row(teachers, 2).findViewById<TextView>(R.id.goodSubjectTv).text.toString())
        // type-0 entries only for the kept page, no intro videos, only entries for the student's stage
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.activityRecycler).adapter!!.itemCount)
        // The report time arrives later than the lists. It is shown with grouping commas, as
        // 1,234,567.
        waitFor { activity.findViewById<TextView>(R.id.reportTimeTv).text.toString() == "1,234,567" }
        assertEquals("2", activity.findViewById<TextView>(R.id.reportRankingTv).text.toString())
        // With data present, the empty placeholder stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyLayout).visibility)
    }

    @Test
    fun likingATeacherIsStoredAndStudyPlansOpenTheirGroup() {
        val activity = openOnlineTab()
        val teachers = activity.findViewById<RecyclerView>(R.id.teacherRecycler)
        // Without moving past the double-tap guard, the like tap could be swallowed as a repeat
        // click.
        pastClickGuard()
        row(teachers, 1).findViewById<View>(R.id.likeIv).performClick()
        // The selected state follows the server's reply, so the test waits for it instead of
        // asserting right away.
        waitFor { row(teachers, 1).findViewById<View>(R.id.likeIv).isSelected }
        // The like is read back from the server to show it was stored, and not just drawn on the
        // row.
        val stored = RetrofitHelper.create(OnlineAPI::class.java).getTeacherReports().blockingFirst().result!!
        assertTrue(stored.first { it.username == "t200002" }.isFavor)

        val app = shadowOf(RuntimeEnvironment.getApplication())
        val plans = activity.findViewById<RecyclerView>(R.id.studyTargetRecycler)
        pastClickGuard()
        // Plan row 0 opens its group chat.
        row(plans, 0).performClick()
        // The peek leaves the intent queued, and the next line consumes it. This way the wait
        // after row 1 sees only the newer intent.
        waitFor { app.peekNextStartedActivity() != null }
        assertEquals(StudentGroupChatActivity::class.java.name, app.nextStartedActivity.component!!.className)
        pastClickGuard()
        row(plans, 1).performClick()
        waitFor { app.peekNextStartedActivity() != null }
        val info = app.nextStartedActivity
        assertEquals(StudentGroupInfoActivity::class.java.name, info.component!!.className)
        // Plan row 1 opens the group info screen instead, with the group id g4002 as studyId.
        assertEquals("g4002", info.getStringExtra("studyId"))
    }
}
