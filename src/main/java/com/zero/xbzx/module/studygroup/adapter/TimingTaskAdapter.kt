/*
 * Lists timing study records grouped by day: each row shows a day header when its date differs
 * from the row above, then creation time, study duration, optional content and a status icon and
 * label. bind fills the text fields first and calls updateState last, so a status can override the
 * duration text. Grouping relies on the items being ordered so that records of the same day sit
 * next to each other.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils

/**
 * 计时学习记录
 */
class TimingTaskAdapter(context: Context)
    : BaseAdapter<TimingRoom, TimingTaskAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(layoutInflater.inflate(R.layout.item_time_study_group, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.bind(getData(position), position)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val timeTv: TextView = itemView.findViewById(R.id.timeTv)
        private val sendTimeTv: TextView = itemView.findViewById(R.id.sendTimeTv)
        private val timeStudyTimeTv: TextView = itemView.findViewById(R.id.timeStudyTimeTv)
        private val stateTv: TextView = itemView.findViewById(R.id.stateTv)
        private val stateIv: ImageView = itemView.findViewById(R.id.stateIv)
        private val timeLayout: LinearLayout = itemView.findViewById(R.id.timeLayout)
        private val lineView: View = itemView.findViewById(R.id.line)
        private val timeContentTv: TextView = itemView.findViewById(R.id.timeContentTv)

        @SuppressLint("StringFormatInvalid")
        fun bind(model: TimingRoom, position: Int) {
            // A null createTime is formatted as 0.
            timeTv.text = DateUtils.formatDate(model.createTime ?: 0L)
            // The first row compares against 0, so its header shows unless its own date formats
            // the same as time 0.
            val preTime = if (position > 0) getData(position - 1).createTime else 0L
            // Only the formatted date strings are compared, e.g. two records on the same day give
            // equal strings and the second row hides its header and line.
            if (!TextUtils.equals(DateUtils.formatDate(model.createTime ?: 0), DateUtils.formatDate(preTime ?: 0))) {
                timeLayout.visibility = View.VISIBLE
                lineView.visibility = View.VISIBLE
            } else {
                timeLayout.visibility = View.GONE
                lineView.visibility = View.GONE
            }
            sendTimeTv.text = sendTimeTv.context.getString(R.string.task_create_time_format, DateUtils.format(model.createTime
                    ?: 0))
            // studyDuration is divided by 1000 before formatting, e.g. 90000 becomes 90; null
            // counts as 0.
            timeStudyTimeTv.text = timeStudyTimeTv.context.getString(R.string.study_time_format, DateUtils.formatDuration((model.studyDuration
                    ?: 0) / 1000))
            if (!TextUtils.isEmpty(model.content)) {
                timeContentTv.text = "学习内容：" + model.content
                timeContentTv.visibility = View.VISIBLE
            } else {
                timeContentTv.visibility = View.GONE
            }
            updateState(model)
        }

        // Status 1 replaces the duration with the ongoing text, since bind set the duration before
        // calling this; statuses 2 and 3 keep it, and any other value leaves icon and label
        // untouched.
        private fun updateState(room: TimingRoom) {
            when (room.status) {
                1 -> {
                    stateIv.setImageResource(R.mipmap.icon_time_study_ongoing)
                    stateTv.setText(R.string.ongoing)
                    timeStudyTimeTv.text = timeStudyTimeTv.context.getString(R.string.study_time_format, timeStudyTimeTv.context.getString(R.string.ongoing))
                }
                2 -> {
                    stateIv.setImageResource(R.mipmap.icon_time_study_complete)
                    stateTv.setText(R.string.complete_txt)
                }
                3 -> {
                    stateIv.setImageResource(R.mipmap.icon_time_study_no_complete)
                    stateTv.setText(R.string.no_complete)
                }
            }
        }
    }
}
