/*
 * Lists RemarksGroup corrections in item_student_group rows. Holder.bind fills in the description,
 * the status name from RemarksStatus, and "上传时间：" followed by the formatted createTime. Holder is
 * a nested class rather than an inner one, so it can be built without an adapter. Taps go to the
 * listener set through setItemClickListener.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.RemarksGroup
import com.zero.xbzx.api.workcard.model.enums.RemarksStatus
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils

/** The student's homework corrections: description, state and upload time; a tap reports the row. */
class HomeWorkListAdapter(context: Context) : BaseAdapter<RemarksGroup, HomeWorkListAdapter.Holder>(context) {
    private var itemClickListener: ((RemarksGroup, Int) -> Unit)? = null

    fun setItemClickListener(listener: ((RemarksGroup, Int) -> Unit)?) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(layoutInflater.inflate(R.layout.item_student_group, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val group = getData(position)
        holder.bind(group)
        // The listener is set again on each bind. It captures the group bound at that time, but
        // reads holder.adapterPosition when the row is clicked.
        holder.itemView.setOnClickListener { itemClickListener?.invoke(group, holder.adapterPosition) }
    }

    /** One correction in an item_student_group layout (a list row, or StudentHomeWorkDetailActivity's page). */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These fields are public so other code that uses the same layout can reach the views.
         */
        val nameTv: TextView = itemView.findViewById(R.id.nameTv)
        val stateTv: TextView = itemView.findViewById(R.id.stateTv)
        val timeTv: TextView = itemView.findViewById(R.id.tv_latest_message)

        fun bind(group: RemarksGroup) {
            nameTv.text = group.description
            // A status that RemarksStatus has no name for shows as empty text.
            stateTv.text = RemarksStatus.getStatusName(group.status) ?: ""
            timeTv.text = "上传时间：" + DateUtils.format(group.createTime)
        }
    }
}
