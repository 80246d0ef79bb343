/*
 * Robolectric tests that drive the Study tab of the student main screen against the stub server.
 * Before each test a server is started with a signed-in student, and after each test the server is
 * stopped. `open()` builds the main activity and runs one second of main-looper time so the
 * startup loads can finish. The tests then tap views, use `waitFor` for asynchronous replies, and
 * check view text, recorded activity starts, prefs and `CommonConfigStore` values. Where a test
 * sets `CommonPrefs.setStudyGuide(false)`, it does so before `open()` builds the screen.
 */
package com.zero.xbzx.homestudy

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.api.chat.UserChatApi
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.findText
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.presenter.OnlineFragment
import com.zero.xbzx.module.home.presenter.StudyFragment
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The Study tab of the main screen (ask sheet, check-in, star banner, notices, my questions, liked teachers). */
@RunWith(RobolectricTestRunner::class)
class StudyTabTest {
    /**
     * Runs before each test, so every test begins with a fresh server and a signed-in student.
     */
    @Before
    fun start() = startServerAndLogin()

    /**
     * Stops the server after each test so that no server state carries over into the next test.
     */
    @After
    fun stop() = StubServer.stop()

    /**
     * Builds the main screen and returns it together with its Study fragment, so callers can
     * destructure the two as `(main, study)`.
     */
    private fun open(): Pair<NewStudentMainActivity, StudyFragment> {
        // `setup()` takes the activity through create, start, resume and visible, so the
        // fragment's view exists once this line returns.
        val main = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().get()
        // Robolectric holds the main looper paused. Running it one second ahead executes the
        // posted work and any delayed work that falls due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return main to main.mViewDelegate.studyFragment
    }

    /**
     * Reads the text of a `TextView` in the fragment's view. `requireView()` throws if the view
     * has not been created yet.
     */
    private fun StudyFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * The tab strip's first child holds one view per tab, and `index` counts from 0. For example,
     * `clickTab(3)` taps the fourth tab.
     */
    private fun StudyFragment.clickTab(index: Int) =
        (requireView().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(index).performClick()

    @Test
    fun askTabsRelabelTheButtonAndCameraOpensThePicker() {
        CommonPrefs.setStudyGuide(false)
        val (main, study) = open()
        assertEquals("作业讲解", study.text(R.id.explainWorkTv))
        study.clickTab(1)
        assertEquals("视频通话", study.text(R.id.explainWorkTv))
        assertEquals(2, study.getPageType())
        // The camera and storage permissions are granted before the camera tap, so the tap takes
        // the path where all three are already held.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        study.requireView().findViewById<android.view.View>(R.id.cameraIv).performClick()
        // `nextStartedActivity` removes the intent that the shadow recorded, so each start can be
        // read only once.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SelectPicActivity::class.java.name, started.component!!.className)
        // The default of -1 makes a missing extra fail the assertion instead of matching.
        assertEquals(1, started.getIntExtra("question_entrance", -1))
    }

    @Test
    fun checkInDialogSendsTheCheckInAndClosesCleanly() {
        CommonPrefs.setStudyGuide(false)
        val (_, study) = open()
        // The dialog only appears after the screen's replies have arrived, so the test waits
        // rather than reading `getLatestDialog()` at once.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val sign = dialog.findViewById<TextView>(R.id.signTv)
        sign.performClick()
        // The sign button's text changes only after the server replies, so the test waits before
        // checking the tab's label.
        waitFor { sign.text.toString() == "积分兑好礼" }
        assertEquals("积分兑好礼", study.text(R.id.collarAskTv))
        dialog.findViewById<android.view.View>(R.id.closeIv).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(StudentPrefs.getSignInTime() > 0)
    }

    @Test
    fun starBannerOpensTheBuyPageAndStaysClosedByCountTimeOrPurchase() {
        CommonPrefs.setStudyGuide(false)
        open() // the main screen's misc config load switches the star service on and saves its config
        // The second `open()` must come after the star config is saved, because only a screen
        // built from then on has the star tab.
        waitFor { CommonPrefs.getStarConfig() != null }
        val (main, study) = open() // the Study tab built from then on carries the star tab
        assertNotNull(findText(study.requireView().findViewById(R.id.tabLayout), "星星助学"))
        val banner = study.requireView().findViewById<View>(R.id.starActivityLayout)
        // Leaving for tab 0 and returning to tab 3 makes the tab show again, so the banner's
        // visibility is decided again after each change to the stored values.
        fun showStarTab() { study.clickTab(0); study.clickTab(3); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        showStarTab()
        assertEquals(View.VISIBLE, banner.visibility)
        study.requireView().findViewById<View>(R.id.starCardContentBg).performClick()
        // The tap on the card opens a web page, and the page's address travels in the
        // `intent_key_for_web_view` extra.
        assertEquals("http://apigateway.example/h5/star/card.html", shadowOf(main).nextStartedActivity.getStringExtra("intent_key_for_web_view"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Closing the banner adds one to the `drawer_start_close` count and stores the close time.
        // After one close this gives a count of 1 and a time above 0.
        study.requireView().findViewById<View>(R.id.closeStarIv).performClick()
        assertEquals(View.GONE, banner.visibility)
        assertEquals(1, CommonConfigStore.getInt("drawer_start_close", 0))
        assertTrue(CommonConfigStore.getLong("drawer_start_close_time", 0) > 0)
        showStarTab()
        assertEquals(View.GONE, banner.visibility) // closed today
        // A close time of 0 counts as an earlier day, so with a count of 1 the banner shows again.
        CommonConfigStore.putLong("drawer_start_close_time", 0) // closed on an earlier day
        showStarTab()
        assertEquals(View.VISIBLE, banner.visibility)
        CommonConfigStore.putInt("drawer_start_close", 3)
        showStarTab()
        assertEquals(View.GONE, banner.visibility) // closed 3 times
        // The close count is reset to 0 so that only the purchase event can account for the hidden
        // banner at the end.
        CommonConfigStore.putInt("drawer_start_close", 0)
        showStarTab()
        // The purchase is reported only through this app-wide event, with no server call involved.
        EventBus.getInstance().post(BusEvent("event_buy_star_card_suc"))
        showStarTab()
        assertEquals(View.GONE, banner.visibility) // a star card was bought
    }

    @Test
    fun starServiceIsBackAfterARestartBeforeAnyReply() {
        CommonPrefs.setStudyGuide(false)
        open() // one misc config load switches the star service on and saves the reply
        // This waits for the saved reply, because the restart below depends on it being stored.
        waitFor { CommonPrefs.getStarConfig() != null }
        NewStudentMainActivity.updateStar(false, null) // a restart within 2 hours: the switch in memory is gone
        RuntimeEnvironment.getApplication().onCreate() // the app starts again
        val (main, study) = open() // the config was loaded less than 2 hours ago: no new reply
        assertNotNull(findText(study.requireView().findViewById(R.id.tabLayout), "星星助学"))
        main.findViewById<View>(R.id.onLineIv).performClick()
        // `single()` fails if the fragment manager holds zero or several `OnlineFragment`s, so the
        // lookup also checks that there is exactly one.
        val online = main.supportFragmentManager.fragments.filterIsInstance<OnlineFragment>().single().requireView()
        assertEquals(View.VISIBLE, online.findViewById<View>(R.id.starLayout).visibility)
    }

    @Test
    fun noticeMarqueeShowsTheQuestionsBeingAnswered() {
        val (_, study) = open()
        val marquee = study.requireView().findViewById<ViewGroup>(R.id.onlineTeacherNumTv)
        // The test waits for both notice views to be added before it reads the first one.
        waitFor { marquee.childCount == 2 }
        assertTrue((marquee.getChildAt(0) as TextView).text.contains("正在为小明解答"))
    }

    @Test
    fun myQuestionsRefreshAndLongPressDeletesAFinishedOne() {
        val (_, study) = open()
        // The first child fragment is the page that holds the question list.
        val page = study.childFragmentManager.fragments[0].requireView()
        page.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)

        waitFor { list.adapter?.itemCount == 3 }
        // Measuring and laying out the list makes it bind its rows. Without that,
        // `findViewHolderForAdapterPosition` would return null for the three positions.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        val finished = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.stateTv).text == "完成" }
        // `performLongClick()` returns true only when a long-click listener consumed the press.
        assertTrue(finished.performLongClick())
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow

        popup.contentView.performClick()
        waitFor { list.adapter?.itemCount == 2 }
        // A direct API call confirms that the server also holds only two questions now, not just
        // the adapter. `blockingFirst()` waits for the reply.
        val left = RetrofitHelper.create(UserChatApi::class.java).getStudentGroupList(1, 0).blockingFirst().result
        assertEquals(2, left.size)
    }
}
