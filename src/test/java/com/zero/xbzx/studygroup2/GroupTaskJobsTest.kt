/*
 * Drives study-group features end to end: openGroup reaches a group screen through the main
 * screen's feed, and that screen's entries launch posters, the welcome challenge, task dialogs and
 * the zeroing page. tap waits a second, clicks an entry, asserts which activity was started and
 * sets that activity up, so tests chain screens the way a user would. loginWithCode switches the
 * signed-in account by running the SMS login against the stub server with plain OkHttp. Every test
 * starts logged in and stops the server afterwards.
 */
package com.zero.xbzx.studygroup2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.zero.hyzx.student.wxapi.WXEntryActivity
import android.view.View
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.presenter.TogetherStudyFragment
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.findText
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.grouptaskcenter.presenter.TaskTopicTalkDetailActivity
import com.zero.xbzx.module.grouptaskcenter.presenter.TaskWorkClearActivity
import com.zero.xbzx.module.studygroup.StudentCommonDialogActivity
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.module.studygroup.presenter.ClearWorkActivity
import android.os.Looper
import com.zero.xbzx.module.studygroup.presenter.OvertakePosterActivity
import com.zero.xbzx.module.studygroup.presenter.SharePromiseActivity
import com.zero.xbzx.module.studygroup.presenter.StudentGroupChatActivity
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.zero.xbzx.module.studygroup.presenter.TaskWorkCorrectionActivity
import com.zero.xbzx.module.studygroup.presenter.StartWelcomeChallengeActivity
import com.zero.xbzx.module.studygroup.presenter.WelcomeChallengeActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.studygroup.presenter.ChallengeTalentHallActivity
import com.zero.xbzx.stub.server.HomeArea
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

/** Study-group posters, welcome challenge, talent hall and group tasks against the stub server. */
@RunWith(RobolectricTestRunner::class)
class GroupTaskJobsTest {
    @Before
    fun login() = startServerAndLogin()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun talentHallGroupsFinishersByDay() {
        val hall = Robolectric.buildActivity(ChallengeTalentHallActivity::class.java).setup().get()
        val list = hall.findViewById<IEmptyRecyclerView>(R.id.recyclerView)
        // t1, t2 finished on 20261201, t3 on 20261128: two date headers and three users
        waitFor { list.adapter?.itemCount == 5 }
        // View type 1 marks a date header and 0 a user row: the headers sit at positions 0 and 3,
        // with the day's users after each.
        assertEquals(1, list.adapter!!.getItemViewType(0))
        assertEquals(0, list.adapter!!.getItemViewType(1))
        assertEquals(1, list.adapter!!.getItemViewType(3))
    }

    @Test
    fun challengeLandingJoinsAndOpensProgress() {
        val group = openGroup("g4001")
        // While the user has not joined, the challenge entry opens the landing page, whose reward
        // text loads from the server.
        val start = tap(group, R.id.challengeTv, StartWelcomeChallengeActivity::class.java)
        waitFor { start.findViewById<TextView>(R.id.totalRewardTv).text.contains("10次免费提问") }
        start.findViewById<View>(R.id.tv_join).performClick()
        // Joining finishes the landing page and starts the progress page for the same group id.
        waitFor { start.isFinishing }
        val next = shadowOf(start).nextStartedActivity
        assertEquals(WelcomeChallengeActivity::class.java.name, next.component!!.className)
        assertEquals("g4001", next.getStringExtra("id"))
        val progress = Robolectric.buildActivity(WelcomeChallengeActivity::class.java, next).setup().get()
        waitFor { progress.findViewById<TextView>(R.id.taskStatusTv).text == "今日未完成" }
        // The progress page shows three task items.
        assertEquals(3, progress.findViewById<android.view.ViewGroup>(R.id.taskItemsLayout).childCount)
        tap(group, R.id.challengeTv, WelcomeChallengeActivity::class.java) // joined: the entry opens the progress
    }

    @Test
    fun challengeRewardIsClaimedOnce() {
        loginWithCode("13800000002") // 小红: 7 days done, day-1 award claimed
        UserPrefs.setEducation("2132")
        val progress = Robolectric.buildActivity(WelcomeChallengeActivity::class.java).setup().get()
        val claim = progress.findViewById<TextView>(R.id.receiveGiftTv)
        // The claim button is enabled once progress loads. Claiming shows the reward dialog and
        // then disables the button, so the reward cannot be claimed twice.
        waitFor { claim.isEnabled }
        claim.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_hint)?.text == "获得3张提问卡" }
        waitFor { !claim.isEnabled }
    }

    @Test
    fun sharedPromiseIsReportedOnce() {
        val group = openGroup("g4003") // the overtake (300) group
        // In this group the correction entry is hidden.
        assertEquals(View.GONE, group.findViewById<View>(R.id.workChangeTv).visibility)
        val share = tap(group, R.id.promiseTv, SharePromiseActivity::class.java)
        share.findViewById<View>(R.id.tv_share).performClick()
        // Tapping share shows a dialog before any result comes back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // WeChat hands the share's result to the app's callback screen, through the SDK's channel
        val app = RuntimeEnvironment.getApplication()
        // The SDK's Resp writes itself into a Bundle with errCode OK, and MMessageActV2 delivers
        // it to WXEntryActivity, so the result takes the same path a real share callback would.
        val resp = Bundle().also { SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK }.toBundle(it) }
        resp.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; targetClassName = WXEntryActivity::class.java.name; content = "weixin://sendresp"; bundle = resp
        })
        // The callback screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().isFinishing)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text == "分享成功" }
        // The share is remembered in StudentPrefs, and the share button switches to the
        // invite-friends label.
        assertTrue(StudentPrefs.isOvertakeShare())
        assertEquals("邀请好友参与超车计划", share.findViewById<TextView>(R.id.tv_share).text.toString())
    }

    @Test
    fun posterJoinsTheGroupAndRetriesAfterFailure() {
        // The groupId nope does not match any group, so submitting gets the group-not-found toast.
        val bad = Robolectric.buildActivity(OvertakePosterActivity::class.java, Intent().putExtra("type", 1).putExtra("groupId", "nope")).setup().get()
        val submit = bad.findViewById<TextView>(R.id.tv_submit)
        // A second of idle time keeps the first click outside the fast-click window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "小组不存在" }
        ShadowToast.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past ClickUtils' fast-click window
        submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "小组不存在" } // asked again after the failure
        // With the real group g4002, submitting joins it, finishes the poster and opens the group
        // chat flagged as a fresh join, carrying that group.
        val poster = Robolectric.buildActivity(OvertakePosterActivity::class.java, Intent().putExtra("type", 1).putExtra("groupId", "g4002")).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        poster.findViewById<TextView>(R.id.tv_submit).performClick()
        waitFor { poster.isFinishing }
        val chat = shadowOf(poster).nextStartedActivity
        assertEquals(StudentGroupChatActivity::class.java.name, chat.component!!.className)
        assertTrue(chat.getBooleanExtra("is_join_group", false))
        assertEquals("g4002", (chat.getSerializableExtra(StudentGroupChatActivity.EXTRA_STUDY_GROUP) as StudyGroup).studyId)
    }


    @Test
    fun posterOpensContestOrSignUp() {
        // Type 3 and type 2 posters each show the sign-up label and open a different screen, named
        // relative to com.zero.xbzx.module.
        for ((type, target) in listOf(3 to "calligraphy.presenter.CalligraphyActivity", 2 to "tw.presenter.SignUpActivity")) {
            val poster = Robolectric.buildActivity(OvertakePosterActivity::class.java, Intent().putExtra("type", type)).setup().get()
            val submit = poster.findViewById<TextView>(R.id.tv_submit)
            waitFor { submit.visibility == View.VISIBLE && submit.text == "立即报名" } // no entry / ticket yet
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            submit.performClick()
            // The click goes straight to the target screen, with no server call in between.
            assertEquals("com.zero.xbzx.module.$target", shadowOf(poster).nextStartedActivity.component!!.className)
        }
    }

    /** Taps [entry] of the group screen [from] and opens the [type] it starts. */
    private fun <T : Activity> tap(from: Activity, entry: Int, type: Class<T>): T {
        // The idle second lets pending main-thread work run and keeps this click clear of the
        // fast-click window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        from.findViewById<View>(entry).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val next = shadowOf(from).nextStartedActivity
        // The launched component must be exactly the expected activity. Its Intent is then used to
        // build and set up that activity, which is returned.
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /**
     * Opens group studyId and taps entry, expecting the shared dialog host to start.
     */
    private fun host(entry: Int, studyId: String) = tap(openGroup(studyId), entry, StudentCommonDialogActivity::class.java)

    @Test
    fun topicTasksShowNewestAndOpenDetail() {
        // For g4001, the newest topic's text shows at the top, the list holds two topics, and the
        // detail arrow opens task tp2.
        val dialog = host(R.id.topicTaskTv, "g4001")
        waitFor { dialog.findViewById<TextView>(R.id.tv_topic_content)?.text == "分享一道你今天做错的题" }
        assertEquals(2, dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        dialog.findViewById<View>(R.id.iv_to_detail).performClick()
        val next = shadowOf(dialog).nextStartedActivity
        assertEquals(TaskTopicTalkDetailActivity::class.java.name, next.component!!.className)
        assertEquals("tp2", next.getStringExtra("task_id"))
    }

    @Test
    fun clearWorkTaskOpensItsUploads() {
        val dialog = host(R.id.clearWorkTaskTv, "g4001")
        waitFor { dialog.findViewById<TextView>(R.id.tv_task_content)?.text == "今日作业清零" }
        // The task dialog's next button opens the current task, st2.
        dialog.findViewById<View>(R.id.btn_next).performClick()
        val next = shadowOf(dialog).nextStartedActivity
        assertEquals("st2", next.getStringExtra("task_id"))
        // Intent(next) copies the launch, so only task_id changes; st1 has ended with no upload
        // from this user but still lists one upload.
        val old = Intent(next).putExtra("task_id", "st1")
        val task = Robolectric.buildActivity(TaskWorkClearActivity::class.java, old).setup().get()
        waitFor { task.findViewById<TextView>(R.id.tv_task_content).text == "任务已结束，你未上传作业" }
        waitFor { task.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
    }

    @Test
    fun correctionTabsAndGo() {
        val group = openGroup("g4002") // joins the homework (200) group first
        assertEquals(View.GONE, group.findViewById<View>(R.id.promiseTv).visibility)
        val dialog = tap(group, R.id.workChangeTv, StudentCommonDialogActivity::class.java)
        val list = dialog.findViewById<IEmptyRecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 1 } // first tab: homework waiting for correction
        // The all tab loads two items, and its label turns bold.
        dialog.findViewById<View>(R.id.workAllText).performClick()
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(android.graphics.Typeface.BOLD, dialog.findViewById<TextView>(R.id.tv_work_all).typeface.style)
        // measure(0, 0) followed by a fixed layout makes the recycler create holders, so row 1 can
        // be clicked.
        list.recycler.measure(0, 0); list.recycler.layout(0, 0, 1000, 2000)
        list.recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The detail launch is read from the application's queue, not the dialog's, and must
        // target rk1.
        val detail = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("rk1", detail.getStringExtra("targetId"))
        val page = Robolectric.buildActivity(com.zero.xbzx.module.studygroup.presenter.WorkCorrectionDetailActivity::class.java, detail).setup().get()
        waitFor { findText(page.window.decorView, "数学练习册第3页\n\n完成") != null }
        // The go button opens the correction task st3.
        dialog.findViewById<View>(R.id.go).performClick()
        val next = shadowOf(dialog).nextStartedActivity
        assertEquals(TaskWorkCorrectionActivity::class.java.name, next.component!!.className)
        assertEquals("st3", next.getStringExtra("task_id"))
    }

    @Test
    fun clearWorkReminderIsSavedToTheGroup() {
        val clear = tap(openGroup("g4001"), R.id.clearWorkTv, ClearWorkActivity::class.java)
        // Sending the reminder from the dialog must close it and leave exactly one matching
        // message, both in the local chat-message table and on the server for g4001.
        clear.findViewById<View>(R.id.remindTv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.contentEdit).setText("今晚九点前上传作业")
        findText(dialog.window!!.decorView, "发起提醒")!!.performClick()
        waitFor { !dialog.isShowing }
        val saved = GreenDaoManager.getInstance().daoSession.studyGroupChatMessageDao.loadAll()
        assertEquals("今晚九点前上传作业", saved.single().content)
        assertEquals("g4001", saved.single().studyId)
        // the server keeps it with the group's messages
        assertEquals("今晚九点前上传作业", StubServer.current().area(HomeArea::class.java).roomMessages("g4001").single().get("content").asString)
    }

    @Test
    fun reminderNoteOver20CharactersIsRefused() {
        val api = com.zero.xbzx.common.okhttp.RetrofitHelper.create(com.zero.xbzx.api.studygroup.ClearWorkApi::class.java)
        val params = mapOf<String, Any>("studyId" to "g4001", "content" to "一".repeat(21))
        // Calls the API directly: a 21-character note is rejected with HTTP 400, while exactly 20
        // characters is accepted and returned with length 20.
        val response = api.sendWorkSign(params).blockingFirst()
        assertEquals(400, response.code.code())
        assertEquals(20, api.sendWorkSign(params + ("content" to "一".repeat(20))).blockingFirst().result.content.length)
    }

    /**
     * Requests an SMS code for phone, reads the code the stub server keeps for it, posts it to the
     * code login, and stores the returned token type and access token in UserPrefs for later
     * requests.
     */
    private fun loginWithCode(phone: String) {
        val client = OkHttpClient()
        val base = AppConfig.getBaseUrl()
        client.newCall(Request.Builder().url(base + "xueba/auth/sms/send")
            .post(FormBody.Builder().add("phone", phone).add("type", "login").build()).build()).execute().close()
        val code = StubServer.current().state().smsCode(phone)
        val json = client.newCall(Request.Builder().url(base + "xueba/auth/login/code")
            .post(FormBody.Builder().add("phone", phone).add("code", code).build()).build()).execute().body()!!.string()
        val login = com.google.gson.JsonParser.parseString(json).asJsonObject.getAsJsonObject("result")
        UserPrefs.setAuthToken(login.get("tokenType").asString, login.get("accessToken").asString)
    }
}

/** Main screen → 一起学 → the feed's group [studyId], tapping 已加入 (or 加入, which joins it first) → its group screen. */
fun openGroup(studyId: String): StudentGroupChatActivity {
    // The guides are turned off before the main screen opens.
    CommonPrefs.setStudyGuide(false)
    CommonPrefs.setMessageTabGuide(false)
    val main = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().get()
    main.findViewById<View>(R.id.togetherIv).performClick()
    // A second of idle time lets the tab switch and the feed's first load start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val feed = main.mViewDelegate.togetherFragment.childFragmentManager.fragments.first { it is TogetherStudyFragment } as TogetherStudyFragment
    val groups = feed.viewDelegate.adapter.dataList
    // Polls the adapter's own list until the group appears, then takes its position.
    waitFor { groups.any { it is StudyGroup && it.studyId == studyId } }
    val position = groups.indexOfFirst { it is StudyGroup && it.studyId == studyId }
    val list = feed.requireView().findViewById<IEmptyRecyclerView>(R.id.recyclerView).recycler
    list.scrollToPosition(position)
    // A fixed measure and layout binds the scrolled-to row, so its join button exists.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.joinGroupTv).performClick()
    // Joining may first wait on the server, so this polls until a launch is queued; peek leaves
    // that launch in place for nextStartedActivity below.
    waitFor { shadowOf(main).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(StudentGroupChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
}
