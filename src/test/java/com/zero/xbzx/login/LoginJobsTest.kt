/*
 * Robolectric tests for splash routing, the three ways to log in, binding a phone number and
 * setting a password, run against the stub server. The server starts before each test with no one
 * signed in; `bindPhoneAndSetPassword` signs in by itself. The screens are built directly, and
 * each test checks where a screen goes through `started()`, which waits for the next recorded
 * activity start and returns its class name. The tests read state from `UserPrefs`, toasts and the
 * server's state, including the SMS codes the server has issued.
 */
package com.zero.xbzx.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zero.hyzx.student.R
import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.findText
import com.zero.xbzx.login.LoginTestSupport.PHONE
import com.zero.xbzx.login.LoginTestSupport.state
import com.zero.xbzx.login.LoginTestSupport.waitFor
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.login.presenter.FillUserInfoActivity
import com.zero.xbzx.module.login.presenter.GuideActivity
import com.zero.xbzx.module.login.presenter.LoginActivity
import com.zero.xbzx.module.login.presenter.StudentCommerActivity
import com.zero.xbzx.module.login.presenter.StudentLoginActivity
import com.zero.xbzx.module.login.presenter.StudentSplashActivity
import com.zero.xbzx.stub.server.LaunchArea
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Splash routing, password / SMS-code / guest login, bind phone, set password, routing after login. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @Before
    fun start() {
        StubServer.start(0)
    }

    @After
    fun stop() = StubServer.stop()

    /**
     * Waits until the activity has recorded a start, then removes that start and returns its
     * target class. The result is null when the intent has no component.
     */
    private fun started(activity: Activity): String? {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.component?.className
    }

    private fun splashTarget(): String? {
        val splash = Robolectric.buildActivity(StudentSplashActivity::class.java).setup().get()
        // Runs 1.1 seconds of main-looper time so the splash screen's delayed work falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        return started(splash)
    }

    private fun login(): StudentLoginActivity = Robolectric.buildActivity(StudentLoginActivity::class.java).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The login screen switched to SMS-code login, with the code sent to [phone] and its field shown. */
    private fun codeScreen(phone: String): StudentLoginActivity {
        // Switching to code login and tapping the login button with a phone number asks the server
        // to send a code. The code field's becoming visible marks that the request has been
        // handled.
        val activity = login()
        activity.click(R.id.switchLoginTv)
        activity.type(R.id.phoneEdit, phone)
        activity.click(R.id.loginBtn)
        waitFor { activity.findViewById<View>(R.id.codeEdit)?.isShown == true }
        return activity
    }

    @Test
    fun splashRoutesByFirstRunCommerceAndProfile() {
        assertEquals(GuideActivity::class.java.name, splashTarget())
        CommonPrefs.setFirstRunStudent(false)
        assertEquals(NewStudentMainActivity::class.java.name, splashTarget())
        UserPrefs.setLogin(true)
        assertEquals(FillUserInfoActivity::class.java.name, splashTarget())
        LaunchArea.setCommerInfo("http://127.0.0.1/ad.png", "", 2)
        assertEquals(StudentCommerActivity::class.java.name, splashTarget())
    }

    @Test
    fun passwordLoginChecksFieldsAndStoresTheSession() {
        val activity = login()
        activity.type(R.id.phoneEdit, PHONE)
        activity.click(R.id.loginBtn)
        // This toast is checked without waiting, so the empty-password check runs synchronously on
        // the tap.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.passwordEdit, "wrong123")
        activity.click(R.id.loginBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(UserPrefs.isLogin())
        activity.type(R.id.passwordEdit, LoginTestSupport.PASSWORD)
        activity.click(R.id.loginBtn)
        assertEquals(NewStudentMainActivity::class.java.name, started(activity))
        assertTrue(UserPrefs.isLogin())
        assertEquals("s100001", UserPrefs.getUsername())
        assertTrue(UserPrefs.getAuthToken().startsWith("bearer "))
    }

    @Test
    fun smsCodeLoginRegistersThenOffersPasswordAndFillsProfile() {
        val activity = codeScreen("13900000003")
        // This picks a code that is sure to differ from the server's: "111111" when the server's
        // code is "000000", and "000000" otherwise.
        activity.type(R.id.codeEdit, if (state().smsCode("13900000003") == "000000") "111111" else "000000")
        activity.click(R.id.codeLoginBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        activity.type(R.id.codeEdit, state().smsCode("13900000003"))
        activity.click(R.id.codeLoginBtn)
        waitFor { activity.findViewById<View>(R.id.laterSetPasswordTv)?.isShown == true }
        assertTrue(UserPrefs.isLogin())
        activity.click(R.id.laterSetPasswordTv)
        assertEquals(FillUserInfoActivity::class.java.name, started(activity))

        val fill = Robolectric.buildActivity(FillUserInfoActivity::class.java).setup().get()
        fill.type(R.id.fillNicknameEdit, "小新")
        fill.click(R.id.fillGradeTv)
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "初一", shownOnly = true)!!.performClick()
        fill.click(R.id.fillSubmitTv)
        assertEquals(NewStudentMainActivity::class.java.name, started(fill))
        assertEquals("2131", state().userByPhone("13900000003").education)
        assertTrue(UserPrefs.isUserEducation())
    }

    @Test
    fun smsCodeLoginOfAnAccountWithPasswordGoesHome() {
        val activity = codeScreen(PHONE)
        activity.type(R.id.codeEdit, state().smsCode(PHONE))
        activity.click(R.id.codeLoginBtn)
        assertEquals(NewStudentMainActivity::class.java.name, started(activity))
    }

    @Test
    fun guestEntersTheMainScreenWithoutSigningIn() {
        val activity = login()
        activity.click(R.id.btn_skip)
        assertEquals(NewStudentMainActivity::class.java.name, started(activity))
        assertFalse(UserPrefs.isLogin())
    }

    @Test
    fun bindPhoneAndSetPassword() {
        LoginTestSupport.signIn()
        val bind = Robolectric.buildActivity(StudentLoginActivity::class.java,
            Intent().putExtra(LoginActivity.EXTRA_ACTION, LoginActivity.ACTION_BIND_PHONE)).setup().get()
        bind.type(R.id.bindPhoneEdit, "13900000009")
        bind.click(R.id.getCodeTv)
        // The bind code is read from the server once it has been issued, so the test waits for it
        // to exist before typing it.
        waitFor { state().smsCode("13900000009") != null }
        bind.type(R.id.bindCodeEdit, state().smsCode("13900000009"))
        bind.click(R.id.bindBtn)
        assertEquals(NewStudentMainActivity::class.java.name, started(bind))
        assertEquals("13900000009", UserPrefs.getPhone())
        assertNull(state().userByPhone(PHONE))

        val password = Robolectric.buildActivity(StudentLoginActivity::class.java,
            Intent().putExtra(LoginActivity.EXTRA_ACTION, LoginActivity.ACTION_SET_PASSWORD)).setup().get()
        password.type(R.id.oldPasswordEdit, LoginTestSupport.PASSWORD)
        password.type(R.id.newPasswordEdit, "newpass88")
        password.type(R.id.confirmPasswordEdit, "newpass99")
        password.click(R.id.submitPasswordBtn)
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        password.type(R.id.confirmPasswordEdit, "newpass88")
        password.click(R.id.submitPasswordBtn)
        assertEquals(NewStudentMainActivity::class.java.name, started(password))
        val api = RetrofitHelper.create(AccountApi::class.java)
        // This succeeds only if both the bind and the password change reached the server.
        assertTrue(api.login("13900000009", "newpass88").blockingFirst().isSuccess)
    }
}
