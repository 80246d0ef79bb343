/*
 * Flattens a list of ChallengeUserGroup into one list of rows: each group takes a header row
 * showing its date, then one row per user. Positions are mapped back to a group and user by
 * locate, which walks the groups from the start. Header rows use view type
 * GroupedGridLayoutManager.HEADER and user rows use 0. setDataList replaces the content without
 * notifying, so the caller must follow it with one of the notify methods.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.module.studygroup.model.ChallengeUserGroup
import com.zero.xbzx.widget.groupedadapter.layoutmanger.GroupedGridLayoutManager

/** Talent-hall users grouped by day: a date header row, then one cell per user. */
class TalentHallAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every position is derived from this list on each call, so changing it without a notify puts
     * the RecyclerView out of step.
     */
    val dataList = mutableListOf<ChallengeUserGroup>()

    fun setDataList(groups: List<ChallengeUserGroup>) {
        dataList.clear()
        dataList.addAll(groups)
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    fun notifyGroupChanged(group: Int) {
        // Group indexes outside the list are ignored without a notify.
        if (group in dataList.indices) notifyItemRangeChanged(groupStart(group), groupSize(group))
    }

    fun notifyGroupInserted(group: Int) {
        if (group in dataList.indices) notifyItemRangeInserted(groupStart(group), groupSize(group))
    }

    /**
     * One header row plus the users; a group with null users is just its header, size 1.
     */
    private fun groupSize(group: Int) = 1 + (dataList[group].users?.size ?: 0)

    /**
     * The sum of the sizes of the groups before this one; with groups of 2 and 3 users, group 1
     * starts at position 3.
     */
    private fun groupStart(group: Int) = (0 until group).sumOf { groupSize(it) }

    /** (group, index in the group's users, -1 for the header) of an adapter position. */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        for (group in dataList.indices) {
            val size = groupSize(group)
            if (position < start + size) return group to position - start - 1
            start += size
        }
        // Reached only for a position at or beyond getItemCount.
        throw IndexOutOfBoundsException("position $position")
    }

    /**
     * Recomputed on every call by summing the group sizes, since no total is stored.
     */
    override fun getItemCount() = dataList.indices.sumOf { groupSize(it) }

    override fun getItemViewType(position: Int) =
        if (locate(position).second < 0) GroupedGridLayoutManager.HEADER else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Header rows are a TextView built in code, with padding given in pixels.
        val view = if (viewType == GroupedGridLayoutManager.HEADER) TextView(context).apply {
            setPadding(32, 24, 32, 8)
            setTextColor(Color.parseColor("#333333"))
        } else {
            View.inflate(context, R.layout.item_challeng_talent, null)
        }
        // The holder keeps no view references, so each bind looks its views up again.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (group, index) = locate(position)
        if (index < 0) {
            (holder.itemView as TextView).text = dataList[group].date
            return
        }
        // The index is 0 or more only when the group's size is above 1, which means users is
        // non-null and has this entry.
        val user = dataList[group].users!![index]
        holder.itemView.findViewById<TextView>(R.id.nameTv).text = user.nickname
        // A null doneCount shows as "0天".
        holder.itemView.findViewById<TextView>(R.id.dayTv).text = "${user.doneCount ?: 0}天"
        ImageLoader.load(user.avatar, holder.itemView.findViewById<ImageView>(R.id.headIv), R.drawable.ic_holder_ring)
    }
}
