/*
 * Covers what NewStudentMainActivity does when it starts or resumes. It registers the push id,
 * loads misc data, the lexicon and VIP status, and reloads misc data after two hours. A push id
 * held by another device logs the student out. Low storage leads to settings. An incoming teacher
 * video call is declined or opens CallActivity, depending on whether H.264 codecs are present. A
 * timing running today is resumed. The shells, the RTCSignalClient singleton and
 * MainApplication.popularizeChannel outlive a test, so tearDown closes the shells and puts both
 * values back before StubServer stops.
 */
package com.zero.xbzx.home

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import com.google.gson.JsonObject
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.RoomUser
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.lexicon.LexiconManager
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.findText
import com.zero.xbzx.api.user.UserAuthApi
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.rtc.CallActivity
import com.zero.xbzx.module.rtc.RTCSignalClient
import com.zero.xbzx.module.studygroup.presenter.NewTimeStudyActivity
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.usercenter.presenter.SettingActivity
import com.zero.xbzx.student.MainApplication
import com.zero.xbzx.stub.server.HomeArea
import com.zero.xbzx.stub.server.StubServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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
import java.time.Duration

/** What the shell does when it starts or hears an event (a call: from the stand-in). */
@RunWith(RobolectricTestRunner::class)
class HomeStartJobsTest {
    /**
     * Each test starts with the server running and s100001 logged in.
     */
    @Before
    fun setUp() = startServerAndLogin()

    /**
     * Every shell built through controller is recorded here, so that tearDown can close it.
     */
    private val shells = mutableListOf<ActivityController<NewStudentMainActivity>>()

    /** The shell's listeners sit on the app-wide EventBus, so each test closes the shells it opened. */
    @After
    fun tearDown() {
        shells.forEach { it.pause().stop().destroy() }
        // The RTCSignalClient singleton keeps its call start time across tests, so it is put back
        // to 0.
        RTCSignalClient.getInstance().callStartTime = 0
        // lowStorageLeadsToSettings sets the channel to 1500, so it is reset to -1 here.
        MainApplication.popularizeChannel = -1
        StubServer.stop()
    }

    /**
     * The shell is built up to resumed and recorded in shells.
     */
    private fun controller() = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().also { shells.add(it) }

    private fun start() = controller().get()

    @Test
    fun registersPushIdLoadsMiscLexiconAndVip() {
        // The controller is kept, so that the test can pause and resume the same shell later.
        val shell = controller()
        // The three loads finish independently on background threads, so one wait covers all of
        // them.
        waitFor { UserPrefs.isPushJpushId() && StudentPrefs.getLoadMiscTime() > 0 && UserPrefs.getVipLoadTime() > 0 }
        // findWord on a text containing a lexicon word returns that word once the lexicon has
        // loaded.
        waitFor { LexiconManager.getInstance().findWord("不许作弊") == "作弊" }
        assertNotNull(UserPrefs.getVipUser())
        // the 2-hour rule: a load older than 2 h is done again on resume
        val old = System.currentTimeMillis() - 3 * 3600 * 1000
        StudentPrefs.setLoadMiscTime(old)
        // The login time is set 1 ms before the backdated load time.
        UserPrefs.setLoginTime(old - 1)
        // Pausing and resuming the same shell runs its resume checks again without building a new
        // one.
        shell.pause().resume()
        // A reload writes a load time later than old.
        waitFor { StudentPrefs.getLoadMiscTime() > old }
    }

    @Test
    fun anotherDevicesPushIdLogsOut() {
        // This sets the flag that registersPushIdLoadsMiscLexiconAndVip waits for once the id has
        // been sent.
        UserPrefs.setPushJpushId(true)
        StudentPrefs.setVersionCode(1)
        // The push info for "other-device" is stored on the server before the shell starts, and
        // blockingFirst waits for that reply.
        RetrofitHelper.create(UserAuthApi::class.java).putPushInfo("other-device", "", 1, "x", "1.0.0").blockingFirst()
        // created only: the check's reply may come before the first layout, and the tabs need not be built for it
        val shell = Robolectric.buildActivity(NewStudentMainActivity::class.java).create()
        // The shell is not added to shells, so it is destroyed at the end of this test.
        val activity = shell.get()
        waitFor { !UserPrefs.isLogin() }
        assertTrue(ShadowToast.showedToast("您的登录信息已失效，请重新登录"))
        // The logout finishes the shell asynchronously after the toast.
        waitFor { activity.isFinishing }
        // The login screen's class comes from AppConfig, so the check follows whatever class it is
        // set to.
        assertEquals(AppConfig.getLoginActivityClass().name, shadowOf(activity).nextStartedActivity.component!!.className)
        shell.destroy()
    }

    @Test
    fun lowStorageLeadsToSettings() {
        // The channel value is set before the shell starts. tearDown restores it.
        MainApplication.popularizeChannel = 1500
        // The cache directory reports 1000 blocks with 10 free and 10 available, which is 1% of
        // the space left.
        ShadowStatFs.registerStats(App.instance().context.cacheDir, 1000, 10, 10)
        val activity = start()
        // findText searches the latest dialog's view tree for the button with that text. The !!
        // fails the test if the dialog has none.
        val button = findText(ShadowDialog.getLatestDialog().window!!.decorView, "去清除")!!
        button.performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** A teacher's video call to the signed-in student, placed on the stand-in by the teacher app's route; the app hears of it on its next ask. */
    private fun teacherCalls(teacher: String): String {
        // The call goes from the given teacher to the signed-in student s100001.
        val body = FormBody.Builder().add("teacher", teacher).add("receiver", "s100001").build()
        val request = Request.Builder().url(AppConfig.getBaseUrl() + "xueba/rtc/call").post(body).build()
        // A plain OkHttpClient posts to the server synchronously on the test thread, apart from
        // the app's own client.
        val json = OkHttpClient().newCall(request).execute().body()!!.string()
        // Moving the main looper on by one poll interval lets RTCSignalClient poll and pick up the
        // new call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RTCSignalClient.POLL_INTERVAL))
        // The reply's result field is the room id used by the call.
        return GsonCreator.getGson().fromJson(json, JsonObject::class.java).get("result").asString
    }

    @Test
    fun videoCallWithoutH264VibratesAndTellsTheRoom() {
        start()
        val roomId = teacherCalls("t200001")
        val dao = GreenDaoManager.getInstance().daoSession.aoMessageDao
        // When no H.264 codec is present, the declined call is saved as a message in the call's
        // room.
        waitFor { dao.loadAll().any { it.groupId == roomId && it.content == "对方向你发起了视频通话请求" } }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前手机暂不支持视频通话"))
        // the room keeps the student's answer (type 10) for the caller to read
        waitFor { StubServer.current().area(HomeArea::class.java).roomMessages(roomId).any { it.get("msgType").asInt == 10 && it.get("sender").asString == "s100001" } }
    }

    @Test
    fun videoCallWithH264OpensTheCallScreen() {
        // One AVC encoder and one AVC decoder, both YUV420Flexible, are registered before the
        // shell starts.
        for (encoder in listOf(true, false)) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(if (encoder) "enc.avc" else "dec.avc")
                .setIsEncoder(encoder).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
                    .setIsEncoder(encoder).setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .build()).build())
        }
        start()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Activities started during startup are cleared, so the wait below sees only the call
        // screen.
        app.clearNextStartedActivities()
        val roomId = teacherCalls("t200002")
        waitFor { app.peekNextStartedActivity() != null }
        val call = app.nextStartedActivity
        assertEquals(CallActivity::class.java.name, call.component!!.className)
        // The call screen is asked to start with the camera off. The default of true makes a
        // missing extra fail the check.
        assertFalse(call.getBooleanExtra("is_open_camera", true))
        val caller = call.getSerializableExtra("user_other_info") as RoomUser
        // The caller passed to CallActivity carries the room id returned when the call was placed,
        // and the teacher's nickname.
        assertEquals(roomId, caller.roomId)
        assertEquals("李老师", caller.nickname)
    }

    @Test
    fun todaysRunningTimingIsResumed() {
        // A timing for group g4001 with status 1 is saved with TimingAlarm's current elapsed time
        // as its creation time.
        TimingAlarm.saveTimingRoom(TimingRoom().apply { id = "r1"; studyId = "g4001"; status = 1; createTime = TimingAlarm.elapsedTime })
        val activity = start()
        // Starting the shell alone opens NewTimeStudyActivity for room r1, with no tap.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewTimeStudyActivity::class.java.name, next.component!!.className)
        assertEquals("r1", next.getStringExtra("room_id"))
    }
}
