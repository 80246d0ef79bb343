/*
 * Drives the overtake check-in screen, with a calendar that marks the days the user has checked in
 * and a paged list of check-in records below it that can be liked and commented on. The owning
 * activity calls bindViews first to look up the views and wire the calendar, the refresh layout
 * and the list callbacks, then updateTask with task data. Page results come back through
 * setLoadedData and finishLoading. The position of the record last opened or commented on is kept
 * in fields, so that a later comment result or a replaceJob call updates the right row.
 */
package com.zero.xbzx.module.studygroup.view

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.necer.calendar.Miui10Calendar
import com.necer.enumeration.CalendarState
import com.necer.listener.OnCalendarChangedListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.GroupComment
import com.zero.xbzx.api.chat.model.UploadGroupJob
import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.api.chat.model.message.ImContentType
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.manager.ChatManager
import com.zero.xbzx.module.chat.manager.CommentManager
import com.zero.xbzx.module.grouptaskcenter.adapter.TaskWorkClearAdapter
import com.zero.xbzx.module.grouptaskcenter.presenter.WorkDetailActivity
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.adapter.LimitedCalendarAdapter
import com.zero.xbzx.module.studygroup.presenter.OvertakeClockActivity
import com.zero.xbzx.module.studygroup.presenter.ShareTimingActivity
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.common.utils.ToastUtils as UIToast
import com.zero.xbzx.widget.IEmptyRecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class OvertakeClockView : BasePresenter2<OvertakeClockActivity>() {

    override fun getLayoutId(): Int = R.layout.activity_overtake_clock

    /**
     * Base text of the title bar, saved so that updateTask can add the ended suffix to it.
     */
    private var calendarTitle: String? = null
    private lateinit var titleBar: TitleBarLayout
    lateinit var calendarView: Miui10Calendar
    private lateinit var recyclerView: IEmptyRecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    lateinit var remindTv: TextView
    private lateinit var tagTv: TextView
    lateinit var calendarAdapter: LimitedCalendarAdapter
    /**
     * Set by updateTask from task.isEnd(); isEnded() reads it back.
     */
    private var ended: Boolean = false
    private lateinit var clockRecordAdapter: TaskWorkClearAdapter
    /**
     * The record from the last onComment call; a comment success is ignored while it is still
     * null.
     */
    private var job: UploadGroupJob? = null
    /**
     * Row index from the last onComment; the comment callback updates this row of dataList.
     */
    private var position: Int = 0
    /**
     * Row index from the last openWorkDetail; replaceJob swaps the record at this index.
     */
    private var itemIndex = 0
    private lateinit var arrowIcon: ImageView

    /**
     * Day used for the calendar limit and for the mark that shareClock adds; it is only changed
     * through updateTask.
     */
    var selectedTime: Long = TimingAlarm.elapsedTime
        private set
    /**
     * Next page to request; setLoadedData raises it by one after each non-empty page.
     */
    var pageIndex = 1

    @SuppressLint("SetTextI18n")
    fun updateTask(task: ClockTask, selectedTime: Long) {
        // Holds only the days marked true, keyed yyyyMMdd, and replaces the adapter's whole set of
        // marks.
        val markMap = mutableMapOf<String, Boolean>()
        this.selectedTime = selectedTime
        ended = task.isEnd()
        if (ended) {
            titleBar.centerTitleView.text = "$calendarTitle(已结束)"
        }
        // The limit is set before the marks are rebuilt, and notifyCalendar further down redraws
        // both together.
        calendarAdapter.setLimitDate(this.selectedTime)
        val daysRange = task.target
        // Walks the task's target days starting from createTime. With target 3, day 1 is the
        // createTime date and day 3 is two days after it. With a target of 0 or less the loop does
        // not run and no day is marked.
        for (i in 1..daysRange) {
            val calendar = Calendar.getInstance()
            val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            calendar.timeInMillis = task.createTime
            calendar.add(Calendar.DAY_OF_MONTH, i - 1)
            val date = format.format(calendar.timeInMillis)
            val completion = task.myResult?.get(date)
            // Days with no entry or with false are left out of the map, so only completed days get
            // a mark.
            if (IntentUtils.isNotNull(completion) && completion!!) {
                val resultDate = format.format(calendar.timeInMillis)
                markMap[resultDate] = completion
            }
        }
        calendarAdapter.dateMarks = markMap
        calendarView.notifyCalendar()
        // Passes the whole task span to the activity.
        activity?.setTimeRange(task.createTime, task.expireTime)
    }

    fun bindViews(
            title: String,
            onCalendarChangedListener: OnCalendarChangedListener,
            onLoadMore: () -> Unit,
            onRefresh: () -> Unit
    ) {
        // The title view id comes from a different R class than the rest of the layout.
        titleBar = get(com.zero.xbzx.R.id.titleView)
        calendarTitle = title
        titleBar.centerTitleView.text = title
        calendarView = get(R.id.calendarView)
        // Keeps the calendar able to stay in its collapsed week mode.
        calendarView.setWeekHoldEnable(true)
        recyclerView = get(R.id.recyclerView)
        remindTv = get(R.id.remindTv)
        refreshLayout = get(R.id.refreshLayout)
        arrowIcon = get(R.id.arrIv)
        tagTv = get(R.id.tagTv)
        tagTv.paint.isFakeBoldText = true
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        calendarAdapter = LimitedCalendarAdapter()
        calendarView.setCalendarAdapter(calendarAdapter)
        calendarView.setOnCalendarChangedListener(onCalendarChangedListener)
        // The arrow shows the direction the next tap will expand or collapse the calendar: down in
        // week mode, up in month mode.
        calendarView.setOnCalendarStateChangedListener {
            if (it == CalendarState.WEEK) {
                arrowIcon.setImageResource(R.mipmap.ic_arrow_down)
            } else {
                arrowIcon.setImageResource(R.mipmap.ic_arrow_up)
            }
        }
        arrowIcon.setOnClickListener {
            if (calendarView.calendarState == CalendarState.WEEK) {
                calendarView.toMonth()
            } else {
                calendarView.toWeek()
            }
        }
        refreshLayout.setOnLoadMoreListener { onLoadMore.invoke() }
        refreshLayout.setOnRefreshListener { onRefresh.invoke() }
        clockRecordAdapter = TaskWorkClearAdapter(activity, false)
        clockRecordAdapter.setExpandText(false)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.setAdapter(clockRecordAdapter)
        // Only failures are reported; a like that succeeds gives no feedback here.
        val favourCallback = ChatManager.FavourCallback { UIToast.show("点赞失败！") }
        val commentCallback = object : CommentManager.Callback<GroupComment> {
            override fun onSuccess(data: GroupComment) {
                if (job == null) return
                // When the row already holds 5 or more comments, its last one is dropped before
                // the new one is appended, so the count does not grow. For example 5 becomes 4 and
                // then 5 again.
                if (clockRecordAdapter.dataList.size > 0 && clockRecordAdapter.dataList[position] != null && clockRecordAdapter.dataList[position].comments != null && clockRecordAdapter.dataList[position].comments.size >= 5) {
                    val index = clockRecordAdapter.dataList[position].comments.size
                    clockRecordAdapter.dataList[position].comments.removeAt(index - 1)
                }
                // A row with no comment list gets an empty one, so the add below has a list to go
                // into.
                if (clockRecordAdapter.dataList[position].comments == null) {
                    clockRecordAdapter.dataList[position].comments = ArrayList()
                }
                clockRecordAdapter.dataList[position].comments.add(data)
                // The payload asks for a partial rebind of the row rather than a full one.
                clockRecordAdapter.notifyItemChanged(position, "")
            }

            override fun onFailure() {
                ToastUtils.show("评论失败 稍后重试")
            }
        }
        clockRecordAdapter.setWorkRecordListener(object : TaskWorkClearAdapter.WorkRecordListener {
            override fun onFavour(data: UploadGroupJob) {
                ChatManager.getInstance().changeFavour(data.id, ImContentType.OverTakeSign.code(), data.isFavour(), favourCallback)
            }

            override fun onItemClick(data: UploadGroupJob, i: Int) {
                openWorkDetail(data, i)
            }

            // The record and row are stored before the request is sent, because the shared
            // commentCallback reads them when the result arrives.
            override fun onComment(text: String?, data: UploadGroupJob?, position: Int, isReply: Boolean, parent: GroupComment?) {
                job = data
                this@OvertakeClockView.position = position
                val taskEntity = GroupComment()
                taskEntity.content = text
                taskEntity.avatar = UserPrefs.getAvatar()
                taskEntity.nickname = UserPrefs.getNickname()
                taskEntity.recordId = data!!.getId()
                taskEntity.type = ImContentType.OverTakeSign.code()
                // Reply fields are filled only when both the reply flag and the parent comment are
                // present.
                if (isReply && parent != null) {
                    taskEntity.replyAvatar = parent.avatar
                    taskEntity.replyNickname = parent.nickname
                    taskEntity.replyUsername = parent.username
                    taskEntity.replyId = parent.id
                }
                CommentManager.getInstance().addComment(taskEntity, commentCallback)
            }

            override fun onCommentClick(data: UploadGroupJob, i: Int) {
                openWorkDetail(data, i)
            }

        })
        calendarView.setOnClickDisableDateListener {
            showToast("日期超出了打卡日期范围")
        }
    }

    fun isEnded(): Boolean = ended

    /**
     * The row index is stored so that replaceJob can later put the updated record back at the same
     * place. The detail screen is started for a result with request code 100.
     */
    private fun openWorkDetail(data: UploadGroupJob, i: Int) {
        itemIndex = i
        val intent = Intent(activity, WorkDetailActivity::class.java)
        intent.putExtra("id", data.getId())
        intent.putExtra("userName", data.getNickname())
        intent.putExtra("type", 300)
        intent.putExtra("task_type", ImContentType.OverTakeSign.code())
        activity.startActivityForResult(intent, 100)
    }

    /**
     * A true result ends a pull-to-refresh and sets the empty-view state from the code; false ends
     * a load-more. Both paths then allow further loading again.
     */
    fun finishLoading(result: Boolean, code: ResultCode) {
        if (result) {
            recyclerView.setStateCode(code.code())
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
        refreshLayout.setNoMoreData(false)
    }

    /**
     * A true hasNextPage replaces the whole list and ends the refresh; a false one appends the
     * page and ends the load-more. An empty page stops further loading and leaves pageIndex
     * unchanged.
     */
    fun setLoadedData(data: List<UploadGroupJob>, hasNextPage: Boolean) {
        recyclerView.showContent()
        if (hasNextPage) {
            refreshLayout.finishRefresh()
            clockRecordAdapter.dataList = data
        } else {
            refreshLayout.finishLoadMore()
            clockRecordAdapter.addDataList(data)
        }
        if (!data.isEmpty()) pageIndex++
        refreshLayout.setNoMoreData(data.isEmpty())
    }

    fun refreshList() {
        refreshLayout.autoRefresh()
    }

    fun replaceJob(data: UploadGroupJob) {
        // itemIndex comes from the last openWorkDetail. If it is out of range for dataList,
        // removeAt throws.
        clockRecordAdapter.dataList.removeAt(itemIndex)
        // Cuts the returned comments to the first 5, so 7 comments become 5, matching what a row
        // shows.
        if (data.comments != null && data.comments.size > 5) {
            data.comments = data.comments.subList(0, 5)
        }
        clockRecordAdapter.dataList.add(itemIndex, data)
        clockRecordAdapter.notifyItemChanged(itemIndex, "")
    }

    /**
     * Marks the selectedTime day as done in the adapter's current mark map, redraws the calendar
     * and reloads the list. It then opens the share screen, with the day count taken as the number
     * of entries in the marks.
     */
    fun shareClock(id: String?) {
        remindTv.visibility = View.GONE
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val markMap = calendarAdapter.dateMarks
        markMap[simpleDateFormat.format(selectedTime)] = true
        calendarView.notifyCalendar()
        refreshList()
        // The id extra is added only when an id is given; otherwise the screen gets just the day
        // count and the share text.
        if (id != null) {
            activity?.run {
                val intent = Intent(applicationContext, ShareTimingActivity::class.java)
                IntentUtils.putExtras(
                        intent,
                        *arrayOf(
                                "day" to calendarAdapter.dateMarks.size,
                                "share_content" to "青松课堂-寒假超车计划打卡",
                                "id" to id
                        )
                )
                startActivity(intent)
            }
        } else {
            activity?.run {
                val intent = Intent(applicationContext, ShareTimingActivity::class.java)
                IntentUtils.putExtras(
                        intent,
                        *arrayOf(
                                "day" to calendarAdapter.dateMarks.size,
                                "share_content" to "青松课堂-寒假超车计划打卡"
                        )
                )
                startActivity(intent)
            }
        }
    }

}
