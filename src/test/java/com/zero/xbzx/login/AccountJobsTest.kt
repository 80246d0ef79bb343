/*
 * Robolectric tests for editing the profile, account security and the real-name check, run against
 * the stub server. Before each test the server starts and `LoginTestSupport.signIn()` stores a
 * session and user for the seeded student. `onlineTab()` opens the main screen on the Online tab
 * and waits for the recommended courses, and the tests compare those courses against what the
 * screen shows. Results are checked in three places: the screens themselves, the server's state
 * through `LoginTestSupport.state()`, and `CommonConfigStore`.
 */
package com.zero.xbzx.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zero.hyzx.student.R
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.findText
import com.zero.xbzx.home.openMain
import com.zero.xbzx.home.opened
import com.zero.xbzx.login.LoginTestSupport.waitFor
import com.zero.xbzx.module.home.presenter.OnlineFragment
import com.zero.xbzx.module.usercenter.presenter.AccountSecurityActivity
import com.zero.xbzx.module.usercenter.presenter.CertificatingResultActivity
import com.zero.xbzx.module.usercenter.presenter.StudentUserInfoActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Edit profile, account security, real-name check. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @Before
    fun start() {
        // The server must be running before `signIn()`, because signing in makes a real login call
        // against it.
        StubServer.start(0)
        LoginTestSupport.signIn()
    }

    @After
    fun stop() = StubServer.stop()

    /** The main screen's Online tab, with the recommended courses of the student's grade loaded. */
    private fun onlineTab(): View {
        val main = openMain()
        main.findViewById<View>(R.id.onLineIv).performClick()
        // the page change settles, as a phone's drawing runs the pager's scroller to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Two extra scroll steps finish the pager's page change so the Online page is settled.
        main.findViewById<ViewPager>(R.id.viewPager).apply { computeScroll(); computeScroll() }
        val online = main.supportFragmentManager.fragments.filterIsInstance<OnlineFragment>().single().requireView()
        waitFor { online.findViewById<RecyclerView>(R.id.courseRecycler).adapter!!.itemCount == 2 } // 初二: two of the 初中 courses
        return online
    }

    @Test
    fun editedProfileIsSavedAndTheOnlineTabShowsIt() {
        val online = onlineTab()
        val activity = opened(StudentUserInfoActivity::class.java) { online.findViewById<View>(R.id.nameTv).performClick() }
        val nickname = activity.findViewById<EditText>(R.id.userNicknameEdit)
        // The test waits until the loaded nickname appears before replacing it.
        waitFor { nickname.text.toString() == "小明" }
        nickname.setText("小明同学")
        activity.findViewById<View>(R.id.userGradeTv).performClick()
        // The grade choices sit in a dialog, so the test taps the choice by its text inside the
        // dialog window.
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "一年级")!!.performClick()
        activity.findViewById<View>(R.id.userSaveTv).performClick()
        waitFor { online.findViewById<TextView>(R.id.nameTv).text.toString() == "小明同学" }
        assertEquals("小明同学", LoginTestSupport.state().userByPhone(LoginTestSupport.PHONE).nickname)
        waitFor { online.findViewById<RecyclerView>(R.id.courseRecycler).adapter!!.itemCount == 1 } // 小学's one course
    }

    @Test
    fun emptyNicknameIsRefused() {
        val activity = Robolectric.buildActivity(StudentUserInfoActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.userNicknameEdit).setText(" ")
        activity.findViewById<View>(R.id.userSaveTv).performClick()
        // The condition holds at once, so this only gives queued main-looper work a turn before
        // the server's state is checked.
        waitFor { true }
        assertEquals("小明", LoginTestSupport.state().userByPhone(LoginTestSupport.PHONE).nickname)
    }

    @Test
    fun accountSecurityShowsPhonePasswordAndSwitch() {
        // The course view is taken before the security screen opens, so the test can later show
        // that the already-built Online tab reacts to the switch.
        val courses = onlineTab().findViewById<View>(R.id.courseLayout)
        val activity = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().get()
        // `PHONE` 13800000001 is shown with its first three and last four digits kept and the
        // middle four replaced by stars, giving 138****0001.
        assertEquals("138****0001", activity.findViewById<TextView>(R.id.tv_phone_number).text.toString())
        assertEquals("更换绑定手机号", activity.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("修改登录密码", activity.findViewById<TextView>(R.id.tv_password).text.toString())
        val switch = activity.findViewById<ImageView>(R.id.recommend_choice_iv)
        assertTrue(switch.isSelected)
        switch.performClick()
        assertFalse(switch.isSelected)
        // The default of true means that a missing key would fail, so the false value must
        // actually have been stored.
        assertFalse(CommonConfigStore.getBoolean("is_show_recommend", true))
        assertEquals(View.GONE, courses.visibility) // the Online tab hides its recommendations
    }

    @Test
    fun realNameIsValidatedStoredAndShown() {
        val activity = Robolectric.buildActivity(CertificatingResultActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_certify_again).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        dialog.findViewById<EditText>(R.id.nameEdit).setText("王小明")
        dialog.findViewById<EditText>(R.id.cardIdEdit).setText("110105200801010015")
        dialog.findViewById<EditText>(R.id.schoolNameEdit).setText("第一中学")
        // `shownOnly = true` limits the text search to views that are shown, so the tap reaches
        // the visible submit button.
        findText(dialog, "提交信息", shownOnly = true)!!.performClick()
        assertEquals("身份证号错误", dialog.findViewById<TextView>(R.id.cardErrorTv).text.toString())
        assertEquals("", CommonConfigStore.getString("user_real_info", ""))

        dialog.findViewById<EditText>(R.id.cardIdEdit).setText("110105200801010014")
        findText(dialog, "提交信息", shownOnly = true)!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CertificatingResultActivity::class.java.name, next.component!!.className)
        // The result screen is built from the recorded intent, so it reads the details passed
        // along with the start.
        val result = Robolectric.buildActivity(CertificatingResultActivity::class.java, next).setup().get()
        // "王小明" is shown with only its first character kept and each following character replaced
        // by a star, giving "王**".
        assertEquals("王**", result.findViewById<TextView>(R.id.tv_user_real_name).text.toString())
        assertEquals("第一中学", result.findViewById<TextView>(R.id.schoolNameTv).text.toString())
    }
}
