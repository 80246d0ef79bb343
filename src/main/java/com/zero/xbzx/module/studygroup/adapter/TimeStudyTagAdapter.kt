/*
 * Shows each tag string as a clickable text row and passes the clicked tag to tagClickListener;
 * the adapter itself keeps no selection state.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.common.adapter.BaseAdapter

/**
 * 计时标签
 */
class TimeStudyTagAdapter(context: Context) : BaseAdapter<String, TimeStudyTagAdapter.ViewHolder>(context) {

    /**
     * Called with the tag of the clicked row; when it is null, clicks are ignored.
     */
    var tagClickListener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(layoutInflater.inflate(R.layout.time_study_tag_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.bind(getData(position), position)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tagTv: TextView = itemView.findViewById(R.id.tagTv)

        init {
            tagTv.setOnClickListener {
                // The item is looked up by adapterPosition at click time rather than captured in
                // bind, so a recycled holder reports the row it currently shows.
                tagClickListener?.invoke(getData(adapterPosition))
            }
        }

        fun bind(tag: String, position: Int) {
            tagTv.text = tag
        }
    }
}
