/*
 * Robolectric tests of NewStudentMainActivity against StubServer: the bottom tab pager and the My
 * tip, the ask sheet's tab titles and colours, the Online tab's action and course rows, the Online
 * tab with the server stopped, sign-out removing the stored real-name record, and a forced logout
 * answered while the activity is only created. open() builds a fully set-up main screen and keeps
 * its controller, and tearDown ends every kept controller before StubServer stops. Guide flags in
 * CommonPrefs are set per test because a guide left on changes which taps take effect.
 */
package com.zero.xbzx.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.ScrollableCommonTabLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.user.UserAuthApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.findText
import com.zero.xbzx.module.course.presenter.CourseDetailActivity
import com.zero.xbzx.module.h5.WebActivity
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.usercenter.presenter.SettingActivity
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A new student on the main screen (bottom tabs, ask-sheet tabs, Online-tab taps, a failed load, sign-out, a forced logout). */
@RunWith(RobolectricTestRunner::class)
class MainScreenFixesTest {
    @Before
    fun setUp() = startServerAndLogin()

    /**
     * The star projection lets main screens and the SettingActivity share one list.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        StubServer.stop()
    }

    /**
     * setup() takes the activity to resumed and visible, and its controller is kept for teardown.
     */
    private fun open(): NewStudentMainActivity =
        Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().also { controllers.add(it) }.get()

    @Test
    fun newStudentLeavesTheStudyTabAndSeesTheMyTipOnlyOnItsPage() {
        CommonPrefs.setStudyGuide(false) // the Study tab's own first-visit guide, seen on that tab
        val main = open()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tip = main.findViewById<View>(R.id.myGuideTv)
        // The My tip is hidden until the My tab's page is shown.
        assertEquals(View.GONE, tip.visibility)
        main.findViewById<View>(R.id.onLineIv).performClick()
        // onLineIv selects page 0 and myTv page 4; studyIv selects page 2 once nothing holds the
        // tabs.
        assertEquals(0, pager.currentItem)
        main.findViewById<View>(R.id.myTv).performClick()
        assertEquals(4, pager.currentItem)
        assertEquals(View.VISIBLE, tip.visibility)
        // the tip holds the tabs until it is tapped, and then is gone for good
        main.findViewById<View>(R.id.studyIv).performClick()
        assertEquals(4, pager.currentItem)
        tip.performClick()
        main.findViewById<View>(R.id.studyIv).performClick()
        assertEquals(2, pager.currentItem)
        // Tapping the tip stores it as seen, so isMyGuide reads false afterwards.
        assertFalse(CommonPrefs.isMyGuide())
    }

    @Test
    fun askSheetTabsShowTheirTitles() {
        val tabs = open().findViewById<ScrollableCommonTabLayout>(R.id.tabLayout)
        // the star tab shows once a config reply switched the star service on (in another test)
        val titles = (0 until tabs.tabCount).map { tabs.getTitleView(it) }.filter { it.text.toString() != "星星助学" }
        assertEquals(listOf("学会作业", "专属家教", "作业助批", "喜欢的老师"), titles.map { it.text.toString() })
        // Colours are resolved from resources, so the check holds whatever their values are: the
        // selected title uses text_color_main and the others textnormal_color.
        val main = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.text_color_main)
        val normal = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.textnormal_color)
        assertEquals(listOf(main, normal, normal, normal), titles.map { it.currentTextColor })
        // the first tab's top label carries no badge text
        assertEquals("", ((titles[0].parent as ViewGroup).findViewById<TextView>(R.id.topTv)).text.toString())
        (titles[1].parent.parent as View).performClick()
        assertEquals(listOf(normal, main, normal, normal), titles.map { it.currentTextColor })
    }

    @Test
    fun onlineActionAndCourseRowsOpenTheirPages() {
        val main = open()
        main.findViewById<View>(R.id.onLineIv).performClick()
        val actions = main.findViewById<RecyclerView>(R.id.activityRecycler)
        val courses = main.findViewById<RecyclerView>(R.id.courseRecycler)
        // The stub server gives each list two rows, and the test waits until both adapters report
        // them.
        waitFor { actions.adapter!!.itemCount == 2 && courses.adapter!!.itemCount == 2 }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.clearNextStartedActivities()
        // Moves the looper clock on by 600 ms before each row tap, so the two clicks are apart in
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        row(actions, 0).performClick()
        val web = app.nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("http://apigateway.example/h5/stuheart/index.html", web.getStringExtra("intent_key_for_web_view"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        row(courses, 0).performClick()
        // A course row opens CourseDetailActivity, read from the application's queue.
        assertEquals(CourseDetailActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun onlineTabWithTheServerDownShowsRetry() {
        // Stopping the server before open() makes every load the main screen starts fail.
        StubServer.stop()
        val main = open()
        main.findViewById<View>(R.id.onLineIv).performClick()
        val empty = main.findViewById<View>(R.id.emptyLayout)
        waitFor { empty.visibility == View.VISIBLE }
        // each failed section is hidden (the loaders reach their sections while the skeleton is up)
        waitFor { main.findViewById<View>(R.id.activityLayout).visibility == View.GONE }
        // The course section is read without its own wait, once the action section is already
        // hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.courseLayout).visibility)
    }

    @Test
    fun signOutDropsTheRealNameRecord() {
        // The My guide is marked seen so its tip does not hold the tab taps.
        CommonPrefs.setMyGuide(false)
        val main = open()
        main.findViewById<View>(R.id.myIv).performClick()
        main.findViewById<View>(R.id.myRealNameTv).performClick()
        // The real-name form is the latest dialog, and its decor view holds the three edit fields.
        val form = ShadowDialog.getLatestDialog().window!!.decorView
        form.findViewById<EditText>(R.id.nameEdit).setText("王小明")
        form.findViewById<EditText>(R.id.cardIdEdit).setText("110105200801010014")
        form.findViewById<EditText>(R.id.schoolNameEdit).setText("第一中学")
        findText(form, "提交信息", shownOnly = true)!!.performClick()
        // Submitting stores the record under user_real_info; the empty default means nothing is
        // stored.
        assertTrue(CommonConfigStore.getString("user_real_info", "").isNotEmpty())

        main.findViewById<View>(R.id.mySettingTv).performClick()
        // SettingActivity is built from the intent the settings tap started, and its controller
        // joins controllers.
        val setting = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            .also { controllers.add(it) }.get()
        findText(setting.window.decorView, "退出登录", shownOnly = true)!!.performClick()
        // Tapping 退出 in the confirm dialog signs out, and the settings page finishes when that is
        // done.
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "退出", shownOnly = true)!!.performClick()
        waitFor { setting.isFinishing }
        // The key now reads back as the empty default, so sign-out removed the record.
        assertEquals("", CommonConfigStore.getString("user_real_info", ""))
    }

    @Test
    fun forcedLogoutAnsweredWhileTheMainScreenIsBuiltClosesIt() {
        // The push flag and version code are set, and a push registration for other-device is sent
        // and blocked on before the activity exists, so it is in place when the main screen
        // starts.
        UserPrefs.setPushJpushId(true)
        StudentPrefs.setVersionCode(1)
        RetrofitHelper.create(UserAuthApi::class.java).putPushInfo("other-device", "", 1, "x", "1.0.0").blockingFirst()
        // Only create() runs, so the answer arrives before start, resume and the tabs.
        val shell = Robolectric.buildActivity(NewStudentMainActivity::class.java).create().also { controllers.add(it) }
        waitFor { shell.get().isFinishing }
        // the tabs are built after the answer came: their fragments skip initData, nothing crashes
        shell.start().postCreate(null).resume().visible()
        // Idling runs what the later lifecycle steps posted; the test passes as long as none of it
        // throws.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
