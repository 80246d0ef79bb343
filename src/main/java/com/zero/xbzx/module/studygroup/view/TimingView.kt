/*
 * Draws both states of the timing-room screen for NewTimeStudyActivity: the create form with a tag
 * row and a duration row, and the room view with its clock. Loaded data arrives through the set
 * and on methods, most of which forward straight to the activity. updateClock both draws the clock
 * and answers the goal test the activity uses for ticking, ending and events.
 */
package com.zero.xbzx.module.studygroup.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingConfig
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.module.studygroup.adapter.TimeStudyTagAdapter
import com.zero.xbzx.module.studygroup.adapter.TimeStudyTimeAdapter
import com.zero.xbzx.module.studygroup.presenter.NewTimeStudyActivity
import com.zero.xbzx.module.studygroup.timing.TimingAlarm

/** Timing room screen: the create form (tags, durations) or the running room with its clock. */
class TimingView : BasePresenter2<NewTimeStudyActivity>() {
    /**
     * Lazy, so each adapter is created on first use in initViews with the attached activity.
     */
    private val tagAdapter by lazy { TimeStudyTagAdapter(activity) }
    private val timeAdapter by lazy { TimeStudyTimeAdapter(activity) }
    val contentEdit get() = get<EditText>(R.id.contentEdit)
    /**
     * Null until a duration is picked; create() turns that into a toast.
     */
    val selectedDuration get() = timeAdapter.selectedTime

    override fun getLayoutId() = R.layout.activity_new_time_study

    fun initViews() {
        get<RecyclerView>(R.id.tagRv).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = tagAdapter
        }
        get<RecyclerView>(R.id.timeRv).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = timeAdapter
        }
        // Tapping a tag replaces the content box with the tag's text.
        tagAdapter.tagClickListener = { contentEdit.setText(it) }
    }

    fun setTimingConfig(config: TimingConfig) {
        // Null lists show as empty rows.
        tagAdapter.dataList = config.tags.orEmpty()
        timeAdapter.dataList = config.durations.orEmpty()
    }

    fun setMyTiming(room: TimingRoom) = activity.showRoom(room)

    fun setRoom(room: TimingRoom?) = activity.onRoomCreated(room!!)

    fun setRoomInfo(room: TimingRoom) = activity.showRoom(room)

    fun onRoomInfoError() = activity.finish()

    fun setOtherAvatars(avatars: MutableList<String>) {
        // Three avatars read as 3位同学正在计时学习; an empty list leaves the line blank.
        get<TextView>(R.id.othersTv).text = if (avatars.isEmpty()) "" else "${avatars.size}位同学正在计时学习"
    }

    /**
     * Only true counts as success; false and null both show the failure toast.
     */
    fun onLikeResult(success: Boolean?) = showToast(if (success == true) "已为TA加油" else "加油失败")

    fun onLikeError() = showToast("加油失败")

    fun onTimingEnded(byUser: Boolean) = activity.onTimingEnded()

    /** Shows [room]; [mine] decides between the end button and the cheer button. */
    fun bindRoom(room: TimingRoom, mine: Boolean) {
        get<View>(R.id.createLayout).visibility = View.GONE
        get<View>(R.id.roomLayout).visibility = View.VISIBLE
        get<TextView>(R.id.timingTitleTv).text = if (mine) room.content else "${room.nickname}：${room.content}"
        // End and invite show only on the user's own room while its status is 1; cheering shows
        // only on someone else's room.
        get<View>(R.id.endTv).visibility = if (mine && room.status == 1) View.VISIBLE else View.GONE
        get<View>(R.id.inviteTv).visibility = if (mine && room.status == 1) View.VISIBLE else View.GONE
        get<View>(R.id.likeTv).visibility = if (mine) View.GONE else View.VISIBLE
        updateClock(room)
    }

    /** Shows the time studied (up to the goal); answers whether the goal is reached. */
    fun updateClock(room: TimingRoom): Boolean {
        // Total in seconds: for status 3, studyDuration in ms divided by 1000, otherwise duration;
        // elapsed counts from createTime only at status 1, and every other status takes the total.
        val total = if (room.status == 3) (room.studyDuration ?: 0) / 1000 else (room.duration ?: 0).toLong()
        val elapsed = if (room.status == 1) (TimingAlarm.elapsedTime - (room.createTime ?: 0)) / 1000 else total
        // Example: status 1 and duration 1500, created 600,000 ms before elapsedTime, shows 600 s
        // and is not done; a clock behind createTime shows 0.
        val shown = elapsed.coerceIn(0, total)
        get<TextView>(R.id.timeTv).text = DateUtils.formatDuration(shown)
        // Status 2 is always done, and a running room is done once elapsed reaches the total;
        // status 3 is never done.
        val done = room.status == 2 || (room.status == 1 && elapsed >= total)
        get<TextView>(R.id.statusTv).text = when {
            done -> "已完成"
            room.status == 3 -> "已结束"
            else -> "学习中"
        }
        return done
    }
}
