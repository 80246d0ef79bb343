/*
 * Receives taps and long presses on a question-list row, along with that row's group.
 */
package com.zero.xbzx.module.home.adapter

import android.view.View
import com.zero.xbzx.api.chat.model.entities.AoGroup

interface OnGroupItemClickListener {
    fun onItemClick(groupInfo: AoGroup)

    fun onItemLongClick(anchor: View, groupInfo: AoGroup): Boolean
}
