/*
 * Base of the question-list rows: each subclass fills its row from a group that may be null, using
 * its listener and position.
 */
package com.zero.xbzx.module.home.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.api.chat.model.entities.AoGroup

/** A row of the student's question list. */
abstract class ChatBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(group: AoGroup?, listener: OnGroupItemClickListener?, position: Int)
}
