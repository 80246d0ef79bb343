/*
 * Binds ClockGroup records into item_clock_group rows for a RecyclerView, showing the avatar, the
 * nickname, the favour count or a placeholder string, the favour state and the creation time as
 * HH:mm. BaseAdapter supplies the item list through getData and the inflater. onCreateViewHolder
 * inflates a row and onBindViewHolder hands the item to ViewHolder.bind. Taps on a row's favour
 * area go to clickListener with the item and its current position.
 */
package com.zero.xbzx.module.chat.page.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.entities.ClockGroup
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.ui.RoundImageView
import java.text.SimpleDateFormat

class ClockGroupAdapter(context: Context) : BaseAdapter<ClockGroup, ClockGroupAdapter.ViewHolder>(context) {
    /**
     * Set by the owner to react to favour taps; while it is null, taps do nothing.
     */
    var clickListener: ((ClockGroup, Int) -> Unit)? = null
    /**
     * One formatter is shared by all rows and keeps only hours and minutes, so a createTime at
     * 14:05:37 shows as 14:05.
     */
    private val timeFormat = SimpleDateFormat("HH:mm")

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_clock_group, parent, false)

        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headImage: RoundImageView = itemView.findViewById(R.id.headIv)
        private val nameText: TextView = itemView.findViewById(R.id.nameTv)
        private val favourIcon: ImageView = itemView.findViewById(R.id.favourIv)
        private val favourText: TextView = itemView.findViewById(R.id.favourTv)
        private val studyTimeText: TextView = itemView.findViewById(R.id.studyTimeTv)
        private val favourLayout: ConstraintLayout = itemView.findViewById(R.id.favourLayout)


        /**
         * The listener is registered once per holder and reads the position at click time, so a
         * row that has moved since binding reports its current index; NO_POSITION, for a row being
         * removed or not yet laid out, is ignored.
         */
        init {
            favourLayout.setOnClickListener {
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                clickListener?.invoke(getData(pos), pos)
            }
        }

        fun bind(model: ClockGroup, position: Int) {
            AppConfig.isStudent()
            val defaultAvatar = R.drawable.main_logo_chat
            ViewUtils.loadImage(headImage, model.avatar, defaultAvatar)
            // A count above zero is shown as a number, so favour 3 shows "3"; zero or a negative
            // count shows the praise_txt string instead.
            if (model.favour > 0)
                favourText.text = model.favour.toString()
            else
                favourText.setText(R.string.praise_txt)
            // Both branches set a colour, and the icon's selected state also follows isFavour,
            // because holders are recycled and would otherwise keep the previous row's styling.
            if (model.isFavour) {
                ViewUtils.setTextColorRes(favourText, R.color.praise_color)
            } else
                ViewUtils.setTextColorRes(favourText, R.color.no_praise_color)

            favourIcon.isSelected = model.isFavour
            // An empty or null nickname becomes an empty string, so a recycled row never keeps an
            // old name.
            nameText.text = if (TextUtils.isEmpty(model.nickname)) "" else model.nickname
            // The formatted time fills the clock_time_format resource; if the view has no context,
            // the text is set to null.
            studyTimeText.text = studyTimeText.context?.getString(R.string.clock_time_format, timeFormat.format(model.createTime))
        }

    }

}
