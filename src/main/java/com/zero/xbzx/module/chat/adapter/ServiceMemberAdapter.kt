/*
 * Renders service members as item_service_member rows: each Assistantship from getData goes to
 * ViewHolder.bind, which fills in the avatar, nickname, grade, reward amount, study target and
 * join time. It matches the public-service member list but adds the reward and target fields. It
 * also skips blank education as well as null, and it formats createTime without checking for zero.
 */
package com.zero.xbzx.module.chat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.ext.isNotNull
import com.zero.xbzx.download.AmountFormatter

/**
 * 服务成员列表adapter
 */
class ServiceMemberAdapter(context: Context) : BaseAdapter<Assistantship,
        ServiceMemberAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_service_member, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val member = getData(position)
        holder.bind(member, position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: ImageView = itemView.findViewById(R.id.headIv)
        private val nameView: TextView = itemView.findViewById(R.id.nameTv)
        private val gradeView: TextView = itemView.findViewById(R.id.gradeTv)
        private val rewardView: TextView = itemView.findViewById(R.id.rewardTv)
        private val studyTargetView: TextView = itemView.findViewById(R.id.studyTargetTv)
        private val timeView: TextView = itemView.findViewById(R.id.timeTv)

        fun bind(member: Assistantship, position: Int) {
            ImageLoader.load(member.avatar, avatarView, R.mipmap.ic_avatar_placeholder)
            nameView.text = member.nickname ?: ""
            // Blank education is treated like null, so Grade.getGrade is only given non-blank
            // values. Both outcomes set visibility, so a recycled row never keeps an old grade.
            if (!member.education.isNullOrBlank()) {
                val grade = Grade.getGrade(member.education!!)
                if (!grade.isNotNull()) {
                    gradeView.visibility = View.GONE
                } else {
                    gradeView.visibility = View.VISIBLE
                    gradeView.text = grade.name ?: ""
                }
            } else {
                gradeView.visibility = View.GONE
            }
            // The amount is formatted by AmountFormatter and placed inside fixed text on both
            // sides, so the label appears even when gamount is zero.
            rewardView.text = "获得${AmountFormatter.format(member.gamount)}学豆"
            studyTargetView.text = member.target ?: ""
            // Unlike the public-service list, createTime is formatted without any check, so an
            // unset value still goes through DateUtils.format.
            timeView.text = DateUtils.format(member.createTime)
        }

    }
}
