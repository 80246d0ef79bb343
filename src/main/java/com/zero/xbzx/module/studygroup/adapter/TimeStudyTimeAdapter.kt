/*
 * Lists durations as minute labels and keeps a single selectedTime that marks matching rows; a
 * click stores the row's value and redraws every row so the old highlight clears.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.common.adapter.BaseAdapter

/**
 * 计时选择时间
 */
class TimeStudyTimeAdapter(context: Context) : BaseAdapter<Int, TimeStudyTimeAdapter.ViewHolder>(context) {

    /**
     * Holds the value itself, not a position, so every row whose value equals it is shown
     * selected; null selects nothing.
     */
    var selectedTime: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(layoutInflater.inflate(R.layout.time_study_time_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.bind(getData(position), position)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val timeTv: TextView = itemView.findViewById(R.id.timeTv)

        init {
            timeTv.setOnClickListener {
                //防止选中的是相同时间而多此一举刷新
                if (getData(adapterPosition) != selectedTime) {
                    selectedTime = getData(adapterPosition)
                    notifyDataSetChanged()
                }
            }
        }

        fun bind(time: Int, position: Int) {
            // Integer division turns the value into whole minutes, e.g. 1500 becomes "25分钟" and 90
            // becomes "1分钟".
            timeTv.text = "${time / 60}分钟"
            timeTv.isSelected = selectedTime != null && time == selectedTime
        }
    }
}
