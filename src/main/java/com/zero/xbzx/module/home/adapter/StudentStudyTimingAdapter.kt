/*
 * Shows RecommendInfo entries in item_online_study_plan rows. Each holder registers its click
 * handler once, in init. The handler reads the adapter position and the adapter's listener field
 * only when a tap happens, so a recycled row reports the entry bound to it now, and a listener set
 * later still takes effect. bind turns info.type into a label by comparing it with the codes of
 * four ImContentType values.
 */
package com.zero.xbzx.module.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.chat.model.message.ImContentType
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter

/**
 * The Online tab's study plans: running group tasks (timing, check-in, homework clearing, homework
 * correction), each with its group, what it is about and how many take part.
 */
class StudentStudyTimingAdapter(context: Context) :
    BaseAdapter<RecommendInfo, StudentStudyTimingAdapter.ViewHolder>(context) {

    private var itemClickListener: ((RecommendInfo) -> Unit)? = null

    fun setOnItemClickListener(listener: (RecommendInfo) -> Unit) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_online_study_plan, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val groupIv: ImageView = itemView.findViewById(R.id.planGroupIv)
        private val groupNameTv: TextView = itemView.findViewById(R.id.planGroupNameTv)
        private val typeTv: TextView = itemView.findViewById(R.id.planTypeTv)
        private val contentTv: TextView = itemView.findViewById(R.id.planContentTv)
        private val userCountTv: TextView = itemView.findViewById(R.id.planUserCountTv)

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the item is being removed or waits for
                // layout; a tap at that moment calls nothing.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    itemClickListener?.invoke(getData(position))
                }
            }
        }

        fun bind(info: RecommendInfo) {
            ImageLoader.load(info.groupAvatar, groupIv, R.mipmap.ic_placeholder_default)
            groupNameTv.text = info.groupName
            // For example, a type equal to ImContentType.TaskSign.code() shows 作业清零, and a type
            // that matches none of the four codes shows 学习计划.
            typeTv.text = when (info.type) {
                ImContentType.TimeStudy.code() -> "计时自习"
                ImContentType.SignIn.code() -> "自律打卡"
                ImContentType.TaskSign.code() -> "作业清零"
                ImContentType.TaskQuery.code() -> "作业批改"
                else -> "学习计划"
            }
            contentTv.text = info.content
            // For homework correction the count is the places left, for the others the people taking part.
            userCountTv.text = if (info.type == ImContentType.TaskQuery.code()) {
                "剩余${info.userCount}个名额"
            } else {
                "${info.userCount}人参与"
            }
        }
    }
}
