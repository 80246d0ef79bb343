/*
 * Binds TopicGroup records into item_topic_group rows, showing the avatar, the nickname, the
 * content text and a favour count that falls back to a placeholder string. Rows come from
 * BaseAdapter's getData, and the adapter passes null as the context. Rows have no click handling.
 */
package com.zero.xbzx.module.chat.page.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.entities.TopicGroup
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.ui.RoundImageView

class TopicGroupAdapter protected constructor() : BaseAdapter<TopicGroup, TopicGroupAdapter.ViewHolder>(null) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_topic_group, parent, false)

        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headImage: RoundImageView = itemView.findViewById(R.id.headIv)
        private val nameText: TextView = itemView.findViewById(R.id.nameTv)
        private val favourIcon: ImageView = itemView.findViewById(R.id.favourIv)
        private val favourText: TextView = itemView.findViewById(R.id.favourTv)
        private val ideaContentText = itemView.findViewById<TextView>(R.id.ideaContentTv)


        fun bind(model: TopicGroup, position: Int) {
            AppConfig.isStudent()
            val defaultAvatar = R.drawable.main_logo_chat
            ViewUtils.loadImage(headImage, model.avatar, defaultAvatar)
            // A count above zero shows the number, for example "5"; otherwise the same_feel string
            // is shown.
            if (model.favour > 0)
                favourText.text = model.favour.toString()
            else
                favourText.setText(R.string.same_feel)
            // Each branch sets a colour, so a recycled holder never carries the previous item's
            // highlight.
            if (model.isFavour) {
                ViewUtils.setTextColorRes(favourText, R.color.praise_color)
            } else
                ViewUtils.setTextColorRes(favourText, R.color.no_praise_color)

            // An empty nickname is cleared explicitly, for the same reason as above.
            nameText.text = if (TextUtils.isEmpty(model.nickname)) "" else model.nickname
            ideaContentText.text = model.content
        }

    }

}
