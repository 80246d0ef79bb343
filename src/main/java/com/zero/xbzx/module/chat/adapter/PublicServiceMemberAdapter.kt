/*
 * Shows service members as item_public_service_member rows: onBindViewHolder takes each
 * Assistantship from getData, and ViewHolder.bind fills in the avatar, nickname, grade, address
 * and join time. Missing text is shown as an empty string.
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
import com.zero.xbzx.common.utils.DateUtils2
import com.zero.xbzx.ext.isNotNull

/**
 * 公益服务成员列表adapter
 */
class PublicServiceMemberAdapter(context: Context) : BaseAdapter<Assistantship,
        PublicServiceMemberAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_public_service_member, parent, false)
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
        private val addressView: TextView = itemView.findViewById(R.id.addressTv)
        private val timeView: TextView = itemView.findViewById(R.id.timeTv)

        fun bind(assistant: Assistantship, position: Int) {

            ImageLoader.load(assistant.avatar, avatarView, R.mipmap.ic_avatar_placeholder)
            // Every text field is assigned on each bind, with an empty string for null, so a
            // recycled row never shows the previous member's values.
            nameView.text = assistant.nickname ?: ""
            // The grade is shown only when education is present and Grade.getGrade returns a
            // result for it. Every branch sets visibility, so recycled rows do not keep an earlier
            // grade.
            if (assistant.education.isNotNull()) {
                val grade = Grade.getGrade(assistant.education!!)
                if (!grade.isNotNull()) {
                    gradeView.visibility = View.GONE
                } else {
                    gradeView.visibility = View.VISIBLE
                    val gradeStr = grade.name ?: ""
                    gradeView.text = gradeStr
                }
            } else {
                gradeView.visibility = View.GONE
            }
            addressView.text = assistant.address ?: ""
            // A createTime of zero or below is treated as unset and shown blank. Positive values
            // are formatted with DateUtils2.
            if (assistant.createTime > 0L) {
                timeView.text = DateUtils2.format(assistant.createTime)
            } else {
                timeView.text = ""
            }
        }

    }
}
