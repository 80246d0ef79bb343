package com.zero.xbzx.home

import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.RoomUser
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.lexicon.LexiconManager
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.findText
import com.zero.xbzx.api.user.UserAuthApi
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.rtc.CallActivity
import com.zero.xbzx.module.studygroup.presenter.NewTimeStudyActivity
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.usercenter.presenter.SettingActivity
import com.zero.xbzx.student.MainApplication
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

/** Issue 7 jobs 2-7: what the shell does when it starts or hears an event. */
@RunWith(RobolectricTestRunner::class)
class HomeStartJobsTest {
    @Before
    fun setUp() = startServerAndLogin()

    private val shells = mutableListOf<ActivityController<NewStudentMainActivity>>()

    /** The shell's listeners sit on the app-wide EventBus, so each test closes the shells it opened. */
    @After
    fun tearDown() {
        shells.forEach { it.pause().stop().destroy() }
        MainApplication.popularizeChannel = -1
        StubServer.stop()
    }

    private fun controller() = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().also { shells.add(it) }

    private fun start() = controller().get()

    @Test
    fun registersPushIdLoadsMiscLexiconAndVip() {
        val shell = controller()
        waitFor { UserPrefs.isPushJpushId() && StudentPrefs.getLoadMiscTime() > 0 && UserPrefs.getVipLoadTime() > 0 }
        waitFor { LexiconManager.getInstance().findWord("不许作弊") == "作弊" }
        assertNotNull(UserPrefs.getVipUser())
        // the 2-hour rule: a load older than 2 h is done again on resume
        val old = System.currentTimeMillis() - 3 * 3600 * 1000
        StudentPrefs.setLoadMiscTime(old)
        UserPrefs.setLoginTime(old - 1)
        shell.pause().resume()
        waitFor { StudentPrefs.getLoadMiscTime() > old }
    }

    @Test
    fun anotherDevicesPushIdLogsOut() {
        UserPrefs.setPushJpushId(true)
        StudentPrefs.setVersionCode(1)
        RetrofitHelper.create(UserAuthApi::class.java).putPushInfo("other-device", "", 1, "x", "1.0.0").blockingFirst()
        // created only: the check's reply may come before the first layout, and the tabs need not be built for it
        val shell = Robolectric.buildActivity(NewStudentMainActivity::class.java).create()
        val activity = shell.get()
        waitFor { !UserPrefs.isLogin() }
        assertTrue(ShadowToast.showedToast("您的登录信息已失效，请重新登录"))
        waitFor { activity.isFinishing }
        assertEquals(AppConfig.getLoginActivityClass().name, shadowOf(activity).nextStartedActivity.component!!.className)
        shell.destroy()
    }

    @Test
    fun lowStorageLeadsToSettings() {
        MainApplication.popularizeChannel = 1500
        ShadowStatFs.registerStats(App.instance().context.cacheDir, 1000, 10, 10)
        val activity = start()
        val button = findText(ShadowDialog.getLatestDialog().window!!.decorView, "去清除")!!
        button.performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun videoCallWithoutH264VibratesAndTellsTheRoom() {
        start()
        val room = RoomUser().apply { roomId = "room-1"; username = "t200001"; nickname = "王老师" }
        EventBus.getInstance().post(BusEvent("createRoomEvent", room))
        val saved = GreenDaoManager.getInstance().daoSession.aoMessageDao.loadAll()
        assertTrue(saved.any { it.groupId == "room-1" && it.content == "对方向你发起了视频通话请求" })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前手机暂不支持视频通话"))
    }

    @Test
    fun videoCallWithH264OpensTheCallScreen() {
        for (encoder in listOf(true, false)) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(if (encoder) "enc.avc" else "dec.avc")
                .setIsEncoder(encoder).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
                    .setIsEncoder(encoder).setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .build()).build())
        }
        start()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.clearNextStartedActivities()
        EventBus.getInstance().post(BusEvent("createRoomEvent", RoomUser().apply { roomId = "room-2" }))
        val call = app.nextStartedActivity
        assertEquals(CallActivity::class.java.name, call.component!!.className)
        assertFalse(call.getBooleanExtra("is_open_camera", true))
    }

    @Test
    fun todaysRunningTimingIsResumed() {
        TimingAlarm.saveTimingRoom(TimingRoom().apply { id = "r1"; studyId = "g4001"; status = 1; createTime = TimingAlarm.elapsedTime })
        val activity = start()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewTimeStudyActivity::class.java.name, next.component!!.className)
        assertEquals("r1", next.getStringExtra("room_id"))
    }
}
