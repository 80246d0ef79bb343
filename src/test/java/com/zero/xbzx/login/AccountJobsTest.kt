package com.zero.xbzx.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.findText
import com.zero.xbzx.login.LoginTestSupport.waitFor
import com.zero.xbzx.module.login.model.UserPrefs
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

/** Issue 6 jobs 7-9: edit profile, account security, real-name check. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @Before
    fun start() {
        StubServer.start(0)
        LoginTestSupport.signIn()
    }

    @After
    fun stop() = StubServer.stop()

    @Test
    fun editedProfileIsSavedOnTheServerAndStored() {
        val activity = Robolectric.buildActivity(StudentUserInfoActivity::class.java).setup().get()
        val nickname = activity.findViewById<EditText>(R.id.userNicknameEdit)
        waitFor { nickname.text.toString() == "小明" }
        nickname.setText("小明同学")
        activity.findViewById<View>(R.id.userSaveTv).performClick()
        waitFor { UserPrefs.getNickname() == "小明同学" }
        assertEquals("小明同学", LoginTestSupport.state().userByPhone(LoginTestSupport.PHONE).nickname)
    }

    @Test
    fun emptyNicknameIsRefused() {
        val activity = Robolectric.buildActivity(StudentUserInfoActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.userNicknameEdit).setText(" ")
        activity.findViewById<View>(R.id.userSaveTv).performClick()
        waitFor { true }
        assertEquals("小明", LoginTestSupport.state().userByPhone(LoginTestSupport.PHONE).nickname)
    }

    @Test
    fun accountSecurityShowsPhonePasswordAndSwitch() {
        val activity = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().get()
        assertEquals("138****0001", activity.findViewById<TextView>(R.id.tv_phone_number).text.toString())
        assertEquals("更换绑定手机号", activity.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("修改登录密码", activity.findViewById<TextView>(R.id.tv_password).text.toString())
        val switch = activity.findViewById<ImageView>(R.id.recommend_choice_iv)
        assertTrue(switch.isSelected)
        switch.performClick()
        assertFalse(switch.isSelected)
        assertFalse(CommonConfigStore.getBoolean("is_show_recommend", true))
    }

    @Test
    fun realNameIsValidatedStoredAndShown() {
        val activity = Robolectric.buildActivity(CertificatingResultActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_certify_again).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        dialog.findViewById<EditText>(R.id.nameEdit).setText("王小明")
        dialog.findViewById<EditText>(R.id.cardIdEdit).setText("110105200801010015")
        dialog.findViewById<EditText>(R.id.schoolNameEdit).setText("第一中学")
        findText(dialog, "提交信息", shownOnly = true)!!.performClick()
        assertEquals("身份证号错误", dialog.findViewById<TextView>(R.id.cardErrorTv).text.toString())
        assertEquals("", CommonConfigStore.getString("user_real_info", ""))

        dialog.findViewById<EditText>(R.id.cardIdEdit).setText("110105200801010014")
        findText(dialog, "提交信息", shownOnly = true)!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CertificatingResultActivity::class.java.name, next.component!!.className)
        val result = Robolectric.buildActivity(CertificatingResultActivity::class.java, next).setup().get()
        assertEquals("王**", result.findViewById<TextView>(R.id.tv_user_real_name).text.toString())
        assertEquals("第一中学", result.findViewById<TextView>(R.id.schoolNameTv).text.toString())
    }
}
