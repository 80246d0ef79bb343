/*
 * Shows each AoGroup in an item_student_group row. The adapter keeps only the click listener and
 * passes it to the GroupHolder on every bind, so a listener set after rows are shown reaches a row
 * at its next bind. updateItem finds a row by groupId, removes it and inserts the new copy at
 * position 0, so an update replaces the listed row instead of adding a second one.
 */
package com.zero.xbzx.module.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.enums.StudentStatus
import com.zero.xbzx.common.adapter.BaseAdapter

/** The student's question groups: name, state, last message and unread count; a changed group moves to the top. */
class StudentGroupListAdapter(context: Context) : BaseAdapter<AoGroup, ChatBaseHolder>(context) {
    private var listener: OnGroupItemClickListener? = null

    fun setOnGroupItemClickListener(listener: OnGroupItemClickListener?) {
        this.listener = listener
    }

    fun updateItem(group: AoGroup) {
        // TextUtils.equals counts two null groupIds as equal, so a group without an id replaces
        // the first listed group without one; with no match the index is -1.
        removeItem(dataList.indexOfFirst { TextUtils.equals(it.groupId, group.groupId) })
        addData(group, 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatBaseHolder =
        GroupHolder(layoutInflater.inflate(R.layout.item_student_group, parent, false))

    override fun onBindViewHolder(holder: ChatBaseHolder, position: Int) {
        holder.bind(getData(position), listener, position)
    }

    private class GroupHolder(itemView: View) : ChatBaseHolder(itemView) {
        private val nameTv: TextView = itemView.findViewById(R.id.nameTv)
        private val stateTv: TextView = itemView.findViewById(R.id.stateTv)
        private val messageTv: TextView = itemView.findViewById(R.id.tv_latest_message)
        private val unreadTv: TextView = itemView.findViewById(R.id.unreadTv)

        override fun bind(group: AoGroup?, listener: OnGroupItemClickListener?, position: Int) {
            if (group == null) return
            nameTv.text = group.groupName ?: group.description
            // Shows the name of the StudentStatus constant whose status code equals group.status;
            // a code that matches none leaves the text empty.
            stateTv.text = StudentStatus.values().firstOrNull { it.status == group.status }?.name ?: ""
            messageTv.text = group.lastMessage?.content ?: group.description
            // The badge is hidden for a count of 0 or below, but the count is still written into
            // it.
            unreadTv.visibility = if (group.newMessageCount > 0) View.VISIBLE else View.GONE
            unreadTv.text = group.newMessageCount.toString()
            itemView.setOnClickListener { listener?.onItemClick(group) }
            // With no listener the long press returns false, so it is not treated as consumed.
            itemView.setOnLongClickListener { listener?.onItemLongClick(it, group) ?: false }
        }
    }
}
