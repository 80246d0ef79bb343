/*
 * Shows a challenge's reward stages in a list, one PhaseAwards per row. Each row picks one of two
 * message forms by the stage's day. It fills in the running total of free questions up to and
 * including that stage, summed over the adapter's dataList. That total plus its suffix is passed
 * to ColorTextUtils as the segment to color.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.studygroup.model.PhaseAwards
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.download.ColorTextUtils

/**
 * 挑战赛阶段规则适配器
 */
class ChallengeRewardAdapter(context: Context) :
    BaseAdapter<PhaseAwards, ChallengeRewardAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.item_challenge_reward,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val contentTv = itemView.findViewById<TextView>(R.id.contentTv)

        fun bind(phaseAwards: PhaseAwards, position: Int) {
            // A missing day counts as 1, which selects the first message form.
            val day = phaseAwards.day ?: 1
            // Example: stage counts 2, 3 and 5 give totals 2, 5 and 10 for rows 0, 1 and 2.
            val count = countUpTo(position)
            var msg = ""
            if (day <= 1) {
                msg = contentTv.context.getString(R.string.challenge_reward1, day, count)
            } else {
                msg = contentTv.context.getString(R.string.challenge_reward2, day, count)
            }
            ColorTextUtils.setColorText(
                contentTv, msg,
                ContextCompat.getColor(contentTv.context, R.color.FD4848), count.toString() + "次免费提问"
            )

        }
    }

    /**
     * 累计到该阶段（含）的免费提问次数
     */
    private fun countUpTo(index: Int): Int = dataList
        .subList(0, index + 1)
        .sumBy {
            // Null counts add nothing, and subList's end is exclusive, so index + 1 includes the
            // row itself; each bind re-sums from the start of the list.
            it.count ?: 0
        }
}
