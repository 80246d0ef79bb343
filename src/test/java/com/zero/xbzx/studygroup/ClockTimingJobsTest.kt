/*
 * Drives the study group's check-in and timing-room screens under Robolectric against the stub
 * server, with each test starting logged in. Screens are launched straight from Intents with
 * extras, or, for fragments, hosted in a bare FragmentActivity by host. Before rows are clicked,
 * list and row find the RecyclerView and force a layout so view holders exist. Assertions poll
 * with waitFor for server results, and nextStarted pops each launched Intent so navigation targets
 * and extras can be checked. TimingAlarm keeps one current room that outlives a test, so teardown
 * clears it before stopping the server.
 */
package com.zero.xbzx.studygroup

import android.content.Intent
import android.content.ClipboardManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.module.grouptaskcenter.adapter.TaskWorkClearAdapter
import com.zero.xbzx.module.studygroup.adapter.ClockImgDialogAdapter
import com.zero.xbzx.module.studygroup.presenter.ClockTaskRecordActivity
import com.zero.xbzx.module.studygroup.presenter.OvertakeClockActivity
import com.zero.xbzx.module.studygroup.presenter.ShareTimingActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.TimingApi
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.studygroup.StudentCommonDialogActivity
import com.zero.xbzx.module.studygroup.adapter.TimeStudyTimeAdapter
import com.zero.xbzx.module.studygroup.presenter.ClockGroupListActivity
import com.zero.xbzx.module.studygroup.presenter.ClockTaskListFragment
import com.zero.xbzx.module.studygroup.presenter.GroupTimingListActivity
import com.zero.xbzx.module.studygroup.presenter.NewTimeStudyActivity
import com.zero.xbzx.module.studygroup.presenter.SelfClockActivity
import com.zero.xbzx.module.studygroup.presenter.TimingInviteMemberFragment
import com.zero.xbzx.module.studygroup.presenter.TimingTaskListActivity
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.studygroup.view.TimingFloatingView
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.ui.chatview.Constants
import com.zero.xbzx.widget.IEmptyRecyclerView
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

/** Check-in tasks, timing rooms and the floating timer against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ClockTimingJobsTest {
    /**
     * Runs before every test, so each one gets a fresh stub server and a logged-in user.
     */
    @Before
    fun login() = startServerAndLogin()

    @After
    fun stop() {
        // TimingAlarm's room is process-wide state; resetting it here keeps a room started or
        // saved in one test from showing up in the next.
        TimingAlarm.resetTimingRoom()
        StubServer.stop()
    }

    /**
     * Builds an empty FragmentActivity through setup, then gives the fragment a Bundle holding
     * each pair as a string extra; for example, "id" to "g4001" becomes getString("id") ==
     * "g4001". commitNow attaches the fragment at once, so its views can be looked up as soon as
     * host returns.
     */
    private fun host(fragment: Fragment, vararg args: Pair<String, String>): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment.arguments = android.os.Bundle().apply { args.forEach { putString(it.first, it.second) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /**
     * The layout's recyclerView is either an IEmptyRecyclerView wrapper, whose inner recycler is
     * returned, or a plain RecyclerView; any other view type fails the cast.
     */
    private fun list(activity: android.app.Activity): RecyclerView =
        activity.findViewById<View>(R.id.recyclerView).let { if (it is IEmptyRecyclerView) it.recycler else it as RecyclerView }

    /**
     * Robolectric lays nothing out by itself, so after scrolling, the decor view is measured and
     * laid out at a fixed 1080 by 1920 to bind the holder at position; the !! fails the test if
     * that row is still not attached.
     */
    private fun row(activity: android.app.Activity, rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Each call consumes one queued launch and returns null when none is waiting, so a second call
     * yields a later launch, not the same one.
     */
    private fun nextStarted(activity: android.app.Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun groupTasksShowLatestHintAndOpenItsCheckIn() {
        // Group g4001 should list four tasks and show the hint layout; its group check-in button
        // must open ClockGroupListActivity for task k1001.
        val activity = host(ClockTaskListFragment(), "id" to "g4001")
        waitFor { list(activity).adapter?.itemCount == 4 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hintLayout).visibility)
        activity.findViewById<View>(R.id.clock_task_group_btn).performClick()
        val intent = nextStarted(activity)!!
        assertEquals(ClockGroupListActivity::class.java.name, intent.component!!.className)
        assertEquals("k1001", intent.getStringExtra("id"))
    }

    @Test
    fun checkInPostsAndLikeTogglesOnce() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ClockGroupListActivity::class.java).putExtra("id", "k1001")
        val activity = Robolectric.buildActivity(ClockGroupListActivity::class.java, intent).setup().get()
        val rv = list(activity)
        waitFor { rv.adapter?.itemCount == 1 }
        // Before the user checks in, the header shows the task's own text.
        assertEquals("每天早读30分钟", activity.findViewById<TextView>(R.id.noCompleteTv).text.toString())
        activity.findViewById<View>(R.id.tv_upload_works).performClick()
        // Posting a check-in adds the user's row, for two in all, and switches the header to the
        // done text; both must hold in the same poll.
        waitFor { rv.adapter?.itemCount == 2 && activity.findViewById<TextView>(R.id.noCompleteTv).text == "你已完成签到！" }
        // row 1 is 小红's check-in with 2 likes
        row(activity, rv, 1).findViewById<View>(R.id.favourLayout).performClick()
        // One click raises the count on the pre-existing row from 2 to 3 straight away, before the
        // server has answered.
        assertEquals("3", row(activity, rv, 1).findViewById<TextView>(R.id.favourTv).text.toString())
        // The sleeps and the 600 ms of main-looper time let any delayed like request go out and be
        // answered before the list is reloaded from the server.
        Thread.sleep(700)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        Thread.sleep(300)
        // Reloading proves the server holds one like from this user: the count must stay 3 and the
        // icon must stay selected, not toggle back.
        activity.mViewDelegate.refreshLayout.autoRefresh()
        waitFor { rv.adapter?.itemCount == 2 && row(activity, rv, 1).findViewById<TextView>(R.id.favourTv).text == "3" }
        assertTrue(row(activity, rv, 1).findViewById<View>(R.id.favourIv).isSelected)
    }

    @Test
    fun selfCheckInIsStoredAndCounted() {
        // Task k1004 starts at 1 of 14 days; submitting a note must add one record and move the
        // progress to 2 of 14 with the checked-in-today suffix.
        val intent = Intent(RuntimeEnvironment.getApplication(), SelfClockActivity::class.java).putExtra(Constants.TASK_ID, "k1004")
        val activity = Robolectric.buildActivity(SelfClockActivity::class.java, intent).setup().get()
        val progress = activity.findViewById<TextView>(R.id.progressTv)
        waitFor { progress.text.startsWith("已打卡 1/14") }
        activity.findViewById<EditText>(R.id.et_content).setText("背了第二单元")
        activity.findViewById<View>(R.id.tvClock).performClick()
        waitFor { list(activity).adapter?.itemCount == 1 && progress.text.startsWith("已打卡 2/14 天，今日已打卡") }
    }

    @Test
    fun timingRoomIsCreatedListedAndEnded() {
        // The group's room list starts with the single room m9001, and tapping it launches a
        // screen carrying that room_id.
        val rooms = Robolectric.buildActivity(GroupTimingListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GroupTimingListActivity::class.java).putExtra("id", "g4001")).setup().get()
        waitFor { list(rooms).adapter?.itemCount == 1 }
        row(rooms, list(rooms), 0).performClick()
        assertEquals("m9001", nextStarted(rooms)!!.getStringExtra("room_id"))

        val intent = Intent(RuntimeEnvironment.getApplication(), NewTimeStudyActivity::class.java).putExtra("id", "g4001")
        val room = Robolectric.buildActivity(NewTimeStudyActivity::class.java, intent).setup().get()
        // The duration choices load as three items. selectedTime is then set on the adapter
        // directly, to 1500, instead of tapping a choice.
        val times = room.findViewById<RecyclerView>(R.id.timeRv)
        waitFor { times.adapter?.itemCount == 3 }
        room.findViewById<EditText>(R.id.contentEdit).setText("英语")
        (times.adapter as TimeStudyTimeAdapter).selectedTime = 1500
        room.findViewById<View>(R.id.startTv).performClick()
        // Starting stores the room in TimingAlarm and swaps the form for the running layout.
        // Status 1 is what the test expects for a running room.
        waitFor { TimingAlarm.timingRoom?.content == "英语" && room.findViewById<View>(R.id.roomLayout).visibility == View.VISIBLE }
        assertEquals(1, TimingAlarm.timingRoom!!.status)
        // The room list opened earlier is still alive and picks up the new room, giving two.
        waitFor { list(rooms).adapter?.itemCount == 2 }
        room.findViewById<View>(R.id.endTv).performClick()
        // Ending must do three things together: finish the page, clear TimingAlarm's room and drop
        // the room list back to one.
        waitFor { room.isFinishing && TimingAlarm.timingRoom == null && list(rooms).adapter?.itemCount == 1 }

        val records = Robolectric.buildActivity(TimingTaskListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TimingTaskListActivity::class.java).putExtra("id", "g4001")).setup().get()
        // The group's record list shows two entries after the room has ended.
        waitFor { list(records).adapter?.itemCount == 2 }
        // The title bar's back icon closes the room list.
        rooms.findViewById<View>(R.id.custom_title_bar_left_icon).performClick()
        assertTrue(rooms.isFinishing)
    }

    @Test
    fun invitedMemberRowShowsInvited() {
        // The room is created through the API first, so the invite screen has a real room id.
        // blockingFirst waits for the reply, and result!! fails if the reply carries no room.
        val created = RetrofitHelper.create(TimingApi::class.java).createTimingRoom(TimingRoom().apply {
            studyId = "g4001"; content = "数学"; duration = 1500
        }).blockingFirst().result!!
        val activity = host(TimingInviteMemberFragment(), "room_id" to created.id, "id" to "g4001")
        val rv = list(activity)
        waitFor { rv.adapter?.itemCount == 1 }
        // Inviting the only member turns that row's label into the invited text; the row is
        // fetched again on each poll, so the check reads the currently bound view.
        row(activity, rv, 0).findViewById<View>(R.id.inviteLayout).performClick()
        waitFor { row(activity, rv, 0).findViewById<TextView>(R.id.inviteTv).text == "已邀请" }
    }

    @Test
    fun floatingTimerReachesGoalOnce() {
        // The saved room has a 2 s goal and started 1 s ago, so the goal is about one second away
        // when refresh starts the ticking.
        saveRunningRoom()
        val view = TimingFloatingView(RuntimeEnvironment.getApplication())
        var completions = 0
        view.onCompletionListener = { completions++ }
        view.refresh()
        waitFor { completions == 1 }
        // After another 1.5 s and a drained main looper, any later ticks have run; the count must
        // still be 1, so completion fires once, not on every tick past the goal.
        Thread.sleep(1500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, completions)
        // Status 2 is the finished state written when the goal is reached, and the status label
        // shows the finished text.
        assertEquals(2, TimingAlarm.timingRoom!!.status)
        assertEquals("已完成", view.findViewById<TextView>(R.id.statusTv).text.toString())
        assertTrue(TimingAlarm.isAlarmPlaying())
        // The alarm sound (60 s long per saveRunningRoom) is stopped so it does not keep playing
        // into the next test.
        TimingAlarm.stopAlarm()
    }

    @Test
    fun dialogHostShowsTheFragmentOfItsMode() {
        // The host activity picks its fragment from modeType: 1 gives ClockTaskListFragment, which
        // receives the id extra as its argument, and 5 gives TimingInviteMemberFragment.
        val intent = Intent(RuntimeEnvironment.getApplication(), StudentCommonDialogActivity::class.java)
            .putExtra("modeType", 1).putExtra("id", "g4001")
        val clock = Robolectric.buildActivity(StudentCommonDialogActivity::class.java, intent).setup().get()
        // Pending transactions run first, so the fragment added during setup is attached before
        // findFragmentById looks for it.
        clock.supportFragmentManager.executePendingTransactions()
        val shown = clock.supportFragmentManager.findFragmentById(android.R.id.content)
        assertTrue(shown is ClockTaskListFragment)
        assertEquals("g4001", shown!!.requireArguments().getString("id"))
        // The same Intent is reused with modeType overwritten, so id g4001 is still present next
        // to the new room_id.
        intent.putExtra("modeType", 5).putExtra("room_id", "m9001")
        val invite = Robolectric.buildActivity(StudentCommonDialogActivity::class.java, intent).setup().get()
        invite.supportFragmentManager.executePendingTransactions()
        assertTrue(invite.supportFragmentManager.findFragmentById(android.R.id.content) is TimingInviteMemberFragment)
    }

    @Test
    fun endedTaskCannotBeCheckedIn() {
        // Task k1003 has ended: the header shows the missed-check-in text and the upload button is
        // gone.
        val intent = Intent(RuntimeEnvironment.getApplication(), ClockGroupListActivity::class.java).putExtra("id", "k1003")
        val activity = Robolectric.buildActivity(ClockGroupListActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.noCompleteTv).text == "很遗憾，本次未签到！" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_upload_works).visibility)
    }

    @Test
    fun runningRoomIsShownInsteadOfTheForm() {
        // A room created through the API before the page opens makes the page show that running
        // room, with its title and end button, in place of the creation form.
        RetrofitHelper.create(TimingApi::class.java).createTimingRoom(TimingRoom().apply {
            studyId = "g4001"; content = "语文"; duration = 2700
        }).blockingFirst()
        val intent = Intent(RuntimeEnvironment.getApplication(), NewTimeStudyActivity::class.java).putExtra("id", "g4001")
        val room = Robolectric.buildActivity(NewTimeStudyActivity::class.java, intent).setup().get()
        waitFor { room.findViewById<View>(R.id.roomLayout).visibility == View.VISIBLE }
        assertEquals("语文", room.findViewById<TextView>(R.id.timingTitleTv).text.toString())
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.endTv).visibility)
    }

    @Test
    fun historyOpensOvertakeOrSelfCheckIn() {
        // The history for g4001 with group_type 300 loads three tasks, and the first row opens
        // OvertakeClockActivity for task k1004.
        val intent = Intent(RuntimeEnvironment.getApplication(), ClockTaskRecordActivity::class.java).putExtra("id", "g4001").putExtra("group_type", 300)
        val activity = Robolectric.buildActivity(ClockTaskRecordActivity::class.java, intent).setup().get()
        val rv = list(activity)
        waitFor { rv.adapter?.itemCount == 3 }
        row(activity, rv, 0).performClick()
        val next = nextStarted(activity)!!
        assertEquals(OvertakeClockActivity::class.java.name, next.component!!.className)
        assertEquals("k1004", next.getStringExtra(Constants.TASK_ID))
    }

    @Test
    fun overtakeCheckInUploadsPhotoAndOpensSharePoster() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OvertakeClockActivity::class.java)
            .putExtra(Constants.TASK_ID, "k1002").putExtra(Constants.TITLE_TEXT_COTENT, "寒假超车计划")
        val activity = Robolectric.buildActivity(OvertakeClockActivity::class.java, intent).setup().get()
        val rv = list(activity)
        // Task k1002 starts with one record and one marked calendar date; both must be loaded
        // before the check-in button is used.
        waitFor { rv.adapter?.itemCount == 1 && activity.mViewDelegate.calendarAdapter.dateMarks.size == 1 }
        activity.findViewById<View>(R.id.tvClock).performClick()
        // The check-in button opens a dialog. A three-byte file's path is added to the dialog's
        // image adapter directly, with no picker involved.
        val dialog = ShadowDialog.getLatestDialog()
        val photo = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        (dialog.findViewById<RecyclerView>(R.id.can_recyclerView).adapter as ClockImgDialogAdapter).dataList.add(photo.path)
        dialog.findViewById<EditText>(R.id.et_content).setText("今天做了两张卷子")
        dialog.findViewById<View>(R.id.tvSend).performClick()
        var share: Intent? = null
        // The launched Intent is kept in share because nextStarted consumes it and the poll cannot
        // read it twice.
        waitFor { share = nextStarted(activity); share != null }
        assertEquals(ShareTimingActivity::class.java.name, share!!.component!!.className)
        // Sending opens the share poster with day 2, and the record list then grows to two.
        assertEquals(2, share!!.getIntExtra("day", 0))
        waitFor { rv.adapter?.itemCount == 2 }
        // The new record is found by its note and must carry one image URL, matching the one photo
        // added.
        assertEquals(1, (rv.adapter as TaskWorkClearAdapter).dataList.first { it.description == "今天做了两张卷子" }.imageUrls.size)
    }

    @Test
    fun sharePosterCopiesAndReportsOnceThenUnregisters() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShareTimingActivity::class.java)
            .putExtra("id", "d8001").putExtra("day", 3).putExtra("share_content", "青松课堂-寒假超车计划打卡")
        val controller = Robolectric.buildActivity(ShareTimingActivity::class.java, intent).setup()
        // copyLink must put the share_content extra on the clipboard as its first item.
        controller.get().copyLink()
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("青松课堂-寒假超车计划打卡", clip.getItemAt(0).text.toString())
        EventBus.getInstance().post(BusEvent("share_pic_result"))
        // A share result arriving on the EventBus is answered with either the success toast or a
        // dialog.
        waitFor { ShadowToast.getTextOfLatestToast() == "分享成功" || ShadowDialog.getLatestDialog()?.isShowing == true }
        controller.pause().stop().destroy()
        // Toasts are reset so that a null latest toast afterwards means nothing new was shown.
        ShadowToast.reset()
        EventBus.getInstance().post(BusEvent("share_pic_result"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The activity has been destroyed, and a second event with the looper drained produces no
        // toast, so it no longer listens for share results.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
