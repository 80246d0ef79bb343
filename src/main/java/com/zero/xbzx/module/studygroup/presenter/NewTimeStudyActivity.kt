/*
 * Runs one timing-room screen. onCreate picks the starting path from the extras, TimingPresenter2
 * loads the data, and TimingView answers by calling showRoom, onRoomCreated and onTimingEnded
 * here. The room on show is kept in room, and the buttons act only once it is set. While that room
 * has status 1, a main-thread Handler redraws the clock every second until updateClock reports the
 * goal reached. Creating or ending a room posts a timing_result_status_event on the EventBus;
 * ending also posts timing_task_update and closes the screen.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.StudentCommonDialogActivity
import com.zero.xbzx.module.studygroup.presenter2.TimingPresenter2
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.studygroup.view.TimingView
import com.zero.xbzx.ui.TitleBarLayout
import kotlin.random.Random

/**
 * A timing room. Extras: "id" the study group, "room_id" a room to show (else the user's running room,
 * else the form that creates one), "timing_alarm_is_ring" stops the alarm of a finished room.
 */
class NewTimeStudyActivity : AppBaseActivity<TimingView, TimingPresenter2>() {
    private var studyId = ""
    private var room: TimingRoom? = null
    private val ticker = Handler(Looper.getMainLooper())
    /**
     * Reposts itself each second only while updateClock answers false, so the chain stops at the
     * goal or when room is null; it redraws the clock but never ends the room.
     */
    private val tick = object : Runnable {
        override fun run() {
            val current = room ?: return
            if (!mViewDelegate.updateClock(current)) ticker.postDelayed(this, 1000)
        }
    }

    override fun getViewDelegateClass() = TimingView::class.java

    override fun getDataBinder() = TimingPresenter2()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        studyId = intent.getStringExtra("id") ?: ""
        if (intent.getBooleanExtra("timing_alarm_is_ring", false)) TimingAlarm.stopAlarm()
        mViewDelegate.initViews()
        findViewById<TitleBarLayout>(R.id.titleView).leftIconView.setOnClickListener { finish() }
        mViewDelegate.setOnClickListener({
            when (it.id) {
                R.id.startTv -> create()
                R.id.likeTv -> room?.let { r -> mBinder.sendLike2(UserPrefs.getAvatar() ?: "", r.id, 1) }
                // The end request carries 2 when the goal is already reached and 3 otherwise, the
                // same test onTimingEnded uses for its event.
                R.id.endTv -> room?.let { r -> mBinder.endTiming2(r.id, if (mViewDelegate.updateClock(r)) 2 else 3, true) }
                R.id.inviteTv -> room?.let { r ->
                    startActivity(Intent(this, StudentCommonDialogActivity::class.java)
                        .putExtra("modeType", 5).putExtra("id", studyId).putExtra("room_id", r.id))
                }
            }
        }, R.id.startTv, R.id.likeTv, R.id.endTv, R.id.inviteTv)
        val roomId = intent.getStringExtra("room_id")
        // Without a room id, both the form's tags and durations and the user's own running room
        // are requested; with one, only that room is loaded.
        if (roomId.isNullOrEmpty()) {
            mBinder.loadTimingConfig()
            mBinder.loadTimingState()
        } else {
            mBinder.loadRoomInfo(roomId, UserPrefs.getAvatar() ?: "")
        }
        mBinder.loadOtherAvatars(studyId, UserPrefs.getUsername() ?: "")
    }

    private fun create() {
        val content = mViewDelegate.contentEdit.text.toString().trim()
        val duration = mViewDelegate.selectedDuration
        // Content is checked before duration, so with both missing only the content toast shows;
        // bgIndex is a random value from 0 to 9.
        when {
            content.isEmpty() -> mViewDelegate.showToast("请输入学习内容")
            duration == null -> mViewDelegate.showToast("请选择计时时长")
            else -> mBinder.createRoom(TimingRoom().apply {
                studyId = this@NewTimeStudyActivity.studyId
                this.content = content
                this.duration = duration
                bgIndex = Random.nextInt(10)
            })
        }
    }

    fun showRoom(room: TimingRoom) {
        this.room = room
        val mine = TextUtils.equals(room.username, UserPrefs.getUsername())
        // Only the user's own running room is handed to TimingAlarm.
        if (mine && room.status == 1) TimingAlarm.saveTimingRoom(room)
        mViewDelegate.bindRoom(room, mine)
        // Removing any pending tick first keeps a single one-second chain, even when showRoom runs
        // again for a new room state.
        ticker.removeCallbacks(tick)
        if (room.status == 1) ticker.postDelayed(tick, 1000)
    }

    fun onRoomCreated(room: TimingRoom) {
        showRoom(room)
        postRoomEvent(1, room)
    }

    fun onTimingEnded() {
        // Nothing happens if no room has been shown yet.
        val ended = room ?: return
        TimingAlarm.stopAlarm()
        TimingAlarm.resetTimingRoom()
        // Completion is read from the clock again: a running room with duration 1500 created
        // 1,600,000 ms before elapsedTime has 1600 s elapsed, so it counts as completed and posts
        // what 2.
        val completed = mViewDelegate.updateClock(ended)
        postRoomEvent(if (completed) 2 else 3, ended)
        EventBus.getInstance().post(BusEvent("timing_task_update"))
        // a room studied to its goal gets its poster to share
        if (completed) startActivity(Intent(this, ShareTimingActivity::class.java).putExtra("is_purchased", ended as android.os.Parcelable))
        // The screen closes in both cases, after the events are posted.
        finish()
    }

    private fun postRoomEvent(what: Int, room: TimingRoom) {
        // Message.obtain takes a pooled Message; what is 1 for a created room, 2 for a completed
        // one and 3 for one ended before its goal, with the room as obj.
        EventBus.getInstance().post(BusEvent("timing_result_status_event", Message.obtain().also {
            it.what = what
            it.obj = room
        }))
    }

    override fun onDestroy() {
        // Stops the tick before the activity goes, so no redraw is posted against a destroyed
        // view.
        ticker.removeCallbacks(tick)
        super.onDestroy()
    }
}
