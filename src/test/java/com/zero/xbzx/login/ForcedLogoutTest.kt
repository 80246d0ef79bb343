package com.zero.xbzx.login

import cn.jpush.android.api.JPushInterface
import com.zero.xbzx.login.LoginTestSupport.PHONE
import com.zero.xbzx.login.LoginTestSupport.state
import com.zero.xbzx.login.LoginTestSupport.waitFor
import com.zero.xbzx.module.home.presenter2.StudentMainPresenter
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.login.presenter.StudentLoginActivity
import com.zero.xbzx.module.usercenter.presenter.SettingActivity
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 6 job 10: the server's push id differs from this device's -> logged out, login screen. */
@RunWith(RobolectricTestRunner::class)
class ForcedLogoutTest {
    @Before
    fun start() {
        StubServer.start(0)
        LoginTestSupport.signIn()
    }

    @After
    fun stop() = StubServer.stop()

    @Test
    fun anotherDevicesPushIdLogsThisOneOut() {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        state().userByPhone(PHONE).pushId = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication())
        StudentMainPresenter().verifyJpushId()
        waitFor { true }
        Thread.sleep(300)
        waitFor { true }
        assertTrue(UserPrefs.isLogin())

        state().userByPhone(PHONE).pushId = "another-device"
        StudentMainPresenter().verifyJpushId()
        waitFor { !UserPrefs.isLogin() }
        assertEquals(StudentLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
