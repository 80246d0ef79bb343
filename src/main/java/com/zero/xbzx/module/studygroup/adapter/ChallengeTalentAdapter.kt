/*
 * Binds a ranked list of challenge participants. Each row shows a rank, the avatar, the nickname
 * and the number of days challenged. The rank is simply position + 1, so rows are numbered in
 * whatever order the data list holds.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.studygroup.model.ChallengeUser
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.util.IntentUtils

class ChallengeTalentAdapter(context: Context) :
    BaseAdapter<ChallengeUser, ChallengeTalentAdapter.ViewHolder>(context) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getData(position)
        holder.bind(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = layoutInflater.inflate(R.layout.item_challeng_talent, parent, false)
        return ViewHolder(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rankTv = itemView.findViewById<TextView>(R.id.rankTv)

        private val headIv = itemView.findViewById<ImageView>(R.id.headIv)

        private val nameTv = itemView.findViewById<TextView>(R.id.nameTv)

        private val dayTv = itemView.findViewById<TextView>(R.id.dayTv)

        fun bind(item: ChallengeUser, position: Int) {

            rankTv.text = (position + 1).toString()
            // A null avatar is passed as an empty string, with ic_holder_ring given as the
            // placeholder drawable.
            ImageLoader.load(item.avatar ?: "", headIv, R.drawable.ic_holder_ring)

            nameTv.text = item.nickname

            // Null, zero or negative doneCount is shown as 1 day, so the label never reads 0. For
            // example, 0 gives 1 and 5 gives 5.
            val day = if (IntentUtils.isNull(item.doneCount) || (item.doneCount ?: 0) <= 0) {
                1
            } else {
                (item.doneCount ?: 0)
            }
            // The day value is joined directly into the label text, not formatted through a string
            // resource.
            dayTv.text = "累计挑战" + day.toString() + "天"
        }
    }
}
