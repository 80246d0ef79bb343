/*
 * Shows a draggable floating card for the current timed study session. The card counts elapsed
 * seconds against a target and plays an alarm when the target is reached. refresh() reloads the
 * session from TimingAlarm, recomputes both counters and restarts ticking only while the status is
 * 1. A java.util.Timer thread posts one message per second to a Handler, so the counter and the
 * views change on the Handler's looper rather than on the timer thread. On reaching the target,
 * the session owner's record is marked finished and saved, then the completion callback runs and
 * ticking stops.
 */
package com.zero.xbzx.module.studygroup.view

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.imuxuan.floatingview.FloatingMagnetView
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import java.util.Timer
import java.util.TimerTask

class TimingFloatingView(context: Context) : FloatingMagnetView(context) {
    private lateinit var bgImageView: ImageView
    private lateinit var timeView: TextView
    private lateinit var titleView: TextView
    private lateinit var statusView: TextView
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var totalSeconds = 0L
    private var elapsedSeconds = 0L
    /**
     * Taken once at construction; refresh() replaces it with TimingAlarm's current value.
     */
    var timingInfo: TimingRoom? = TimingAlarm.timingRoom
    private val tickHandler = Handler(Handler.Callback {
        // Runs once per tick. Completion is checked after the increment, so a target of 60 seconds
        // finishes on the tick that brings the count to 60.
        elapsedSeconds++
        updateTimeText()
        if (elapsedSeconds >= totalSeconds) {
            val username = timingInfo?.username ?: ""
            // Only the user who owns the session marks it finished, saves it and starts the alarm.
            // For anyone else, the callback and the stop still run.
            if (TextUtils.equals(username, UserPrefs.getUsername())) {
                timingInfo?.status = 2
                TimingAlarm.saveTimingRoom(timingInfo!!)
                statusView.text = "已完成"
                if (TimingAlarm.isAlarmPlaying().not()) {
                    TimingAlarm.startAlarm(context.applicationContext)
                }
            }
            onCompletionListener?.invoke()
            stopTimer()
        }
        return@Callback false
    })
    var onCompletionListener: (() -> Unit)? = null

    /**
     * Also true when the target is 0 seconds.
     */
    fun isCompleted(): Boolean = elapsedSeconds >= totalSeconds

    init {
        val view = View.inflate(context, R.layout.timing_floating_layout, this)
        bgImageView = view.findViewById(R.id.bgIv)
        titleView = view.findViewById(R.id.timingTitleTv)
        timeView = view.findViewById(R.id.timeTv)
        statusView = view.findViewById(R.id.statusTv)
    }

    /**
     * Formats as HH:MM:SS and caps the value at the target. For example, 3725 seconds gives 1, 2
     * and 5, shown as "01:02:05". Values of 100 or more hours print unpadded.
     */
    private fun updateTimeText() {
        val sb = StringBuilder()
        val hours: Int
        val minutes: Int
        val seconds: Int
        if (elapsedSeconds >= totalSeconds) {
            hours = (totalSeconds / 3600).toInt()
            minutes = (totalSeconds % 3600 / 60).toInt()
            seconds = (totalSeconds % 60).toInt()
        } else {
            hours = (elapsedSeconds / 3600).toInt()
            minutes = (elapsedSeconds % 3600 / 60).toInt()
            seconds = (elapsedSeconds % 60).toInt()
        }
        if (hours < 10) {
            sb.append(0).append(hours)
        } else {
            sb.append(hours)
        }
        sb.append(":")
        if (minutes < 10) {
            sb.append(0).append(minutes)
        } else {
            sb.append(minutes)
        }
        sb.append(":")
        if (seconds < 10) {
            sb.append(0).append(seconds)
        } else {
            sb.append(seconds)
        }
        timeView.text = sb.toString()
    }

    private fun updateBackground() {
        // A null session or null index uses the first image. Values outside 0 to 9 leave the
        // current background unchanged.
        when (timingInfo?.bgIndex ?: 0) {
            0 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg1)
            1 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg2)
            2 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg3)
            3 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg4)
            4 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg5)
            5 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg6)
            6 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg7)
            7 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg8)
            8 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg9)
            9 -> bgImageView.setBackgroundResource(R.mipmap.icon_time_study_item_bg10)
        }
    }

    /**
     * Cancels any earlier timer first, so only one timer posts ticks. The first tick comes after
     * 1000 ms, then one follows every 1000 ms.
     */
    private fun startTimer() {
        timer?.cancel()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                tickHandler.sendEmptyMessage(0)
            }
        }
        timer!!.schedule(timerTask, 1000, 1000)
    }

    fun refresh() {
        timingInfo = TimingAlarm.timingRoom
        if (IntentUtils.isValid(timingInfo)) {
            updateBackground()
            titleView.text = timingInfo!!.content
            // Status 3 takes the studied time, converted from milliseconds to seconds. Every other
            // status uses duration directly as seconds.
            totalSeconds = if (timingInfo!!.status != 3) {
                timingInfo!!.duration?.toLong() ?: 0
            } else {
                (timingInfo!!.studyDuration ?: 0) / 1000
            }
            // Both values are in milliseconds. For example, 1,000,000 minus a creation time of
            // 940,000 gives 60 elapsed seconds.
            elapsedSeconds = (TimingAlarm.elapsedTime - (timingInfo!!.createTime ?: 0)) / 1000
            updateTimeText()
            // Stops any running timer before the status decides whether to restart it. Statuses
            // other than 1 and 2 leave the status text and the timer untouched.
            stopTimer()
            when (timingInfo!!.status) {
                1 -> {
                    statusView.text = "学习中"
                    startTimer()
                }
                2 -> {
                    statusView.text = "已完成"
                }
            }
        }
    }

    fun stopTimer() {
        timer?.cancel()
        tickHandler.removeCallbacksAndMessages(null) // ticks already queued would complete (and ask) again
    }
}
