/*
 * Shows TimingRoom entries from BaseAdapter's data in item_group_timing cells. Each bind loads the
 * avatar, with a placeholder, and sets the nickname and the content text. The click listener is
 * set once per holder in init, and reports the room and row found at click time to onItemClick.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter

/** Grid of a group's running timing rooms: avatar, name and what is studied. */
class GroupTimingAdapter(context: Context) : BaseAdapter<TimingRoom, GroupTimingAdapter.ViewHolder>(context) {
    /**
     * When this is null, taps do nothing. It can be changed at any time, because it is read again
     * on every click.
     */
    var onItemClick: ((TimingRoom, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(layoutInflater.inflate(R.layout.item_group_timing, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getData(position))

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headIv: ImageView = itemView.findViewById(R.id.headIv)
        private val nameTv: TextView = itemView.findViewById(R.id.nameTv)
        private val contentTv: TextView = itemView.findViewById(R.id.timeContentTv)

        init {
            // The position is read at click time rather than at bind time, so a row that has moved
            // since binding reports where it is now.
            itemView.setOnClickListener { onItemClick?.invoke(getData(adapterPosition), adapterPosition) }
        }

        fun bind(room: TimingRoom) {
            ImageLoader.load(room.avatar, headIv, R.mipmap.ic_avatar_placeholder)
            nameTv.text = room.nickname
            contentTv.text = room.content
        }
    }
}
