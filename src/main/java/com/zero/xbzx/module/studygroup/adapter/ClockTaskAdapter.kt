/*
 * Binds a list of clock-in tasks. Each row shows the content, creation time, participant count,
 * target days, and a status of ended or in progress. An ended tag marks a row that starts a run of
 * ended tasks, found by checking the previous row. In-progress rows show today's clock-in state,
 * and offer the go-to-clock prompt only when today's clock-in is not done. Taps are passed to
 * onItemClick with the row's ClockTask.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.ClockTask
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.download.ColorTextUtils
import com.zero.xbzx.ext.ViewUtils

class ClockTaskAdapter(context: Context) :
    BaseAdapter<ClockTask, ClockTaskAdapter.ViewHolder>(context) {
    /**
     * item点击监听
     */
    var onItemClick: ((ClockTask) -> Unit)? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_clock_task, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val taskStatusTagTv: TextView
        private val timeConditionTv: TextView
        private val taskStatusTv: TextView
        private val conditionTv: TextView
        private val durationTv: TextView
        private val personTotalTv: TextView
        private val taskDurationTv: TextView
        private val bottomLine: View
        //前往打卡
        private val gotoClockTv: TextView

        init {
            taskStatusTagTv = itemView.findViewById(R.id.taskStatusTagTv)
            timeConditionTv = itemView.findViewById(R.id.tv_time_condition)
            taskStatusTv = itemView.findViewById(R.id.taskStatusTv)
            conditionTv = itemView.findViewById(R.id.tv_condition)
            durationTv = itemView.findViewById(R.id.tv_duration)
            personTotalTv = itemView.findViewById(R.id.tv_person_total)
            taskDurationTv = itemView.findViewById(R.id.tv_task_duration)
            bottomLine = itemView.findViewById(R.id.vv_line_bottom)
            gotoClockTv = itemView.findViewById(R.id.gotoClockTv)

            // Set once per holder; adapterPosition is read at tap time so the callback gets the
            // task currently shown.
            itemView.setOnClickListener {
                onItemClick?.invoke(getData(adapterPosition))
            }
        }

        fun bind(model: ClockTask, position: Int) {
            //是否有已结束标签

            if (model.isEnd) {
                // The first row has no predecessor, so an ended task there always gets the tag.
                if (position == 0) {
                    taskStatusTagTv.visibility = View.VISIBLE
                } else {
                    val before = getData(position - 1)
                    //之前的任务未结束并且此任务已结束
                    if (!before.isEnd && model.isEnd) {
                        taskStatusTagTv.visibility = View.VISIBLE
                    } else {
                        taskStatusTagTv.visibility = View.GONE
                    }
                }

            } else {
                taskStatusTagTv.visibility = View.GONE
            }
            //名称
            timeConditionTv.text = model.content ?: ""
            //创建时间
            val createTimeStr = DateUtils.format(model.createTime)

            // Each view touched here is set in both branches, because recycled holders would
            // otherwise keep the previous task's state.
            if (model.isEnd) {
                //已结束
                taskStatusTv.text = "已结束"
                gotoClockTv.visibility = View.GONE
                bottomLine.visibility = View.GONE
                ViewUtils.setTextColorRes(
                    taskStatusTv, R.color
                        .color8f95bd
                )
                conditionTv.visibility = View.GONE
                ColorTextUtils.setColorText(
                    conditionTv,
                    "创建时间：" + createTimeStr,
                    Color.parseColor("#4E5C8B"), createTimeStr
                )
            } else {
                //进行中
                taskStatusTv.text = "进行中"
                taskStatusTv.setTextColor(Color.parseColor("#64D597"))
                // This creation-time text is replaced just below by today's clock-in state,
                // whichever sub-branch runs.
                conditionTv.text = "创建时间：" + createTimeStr
                conditionTv.visibility = View.VISIBLE
                //今日打卡与否
                if (model.isDone) {
                    // Done today hides the go-to-clock prompt and its divider; otherwise both are
                    // shown.
                    bottomLine.visibility = View.GONE
                    gotoClockTv.visibility = View.GONE
                    conditionTv.text = "今日打卡情况：已打卡"
                } else {
                    bottomLine.visibility = View.VISIBLE
                    gotoClockTv.visibility = View.VISIBLE
                    conditionTv.text = "今日打卡情况：未打卡"
                }
            }
            // These three lines are filled for every row, whatever its status, with createTime
            // formatted again by DateUtils.format.
            durationTv.text = "创建时间：" + DateUtils.format(model.createTime)
            personTotalTv.text = "参与人数：" + model.userCount.toString() + "人"
            taskDurationTv.text = "任务时长：" + model.target.toString() + "天"
        }
    }
}
