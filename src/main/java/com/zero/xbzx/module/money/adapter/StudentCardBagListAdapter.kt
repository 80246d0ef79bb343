/*
 * Shows teacher card records in a card bag list, where validMode switches every row between an
 * active look and an expired look. bind formats the expiry date through DateUtils and wires the
 * use button only for enabled cards. It also shows the card number, trimmed to its last ten
 * characters. Only taps on the use button reach clickListener, since the row itself has no
 * listener.
 */
package com.zero.xbzx.module.money.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.money.model.TeacherCardRecord
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils

class StudentCardBagListAdapter(context: Context) : BaseAdapter<TeacherCardRecord, StudentCardBagListAdapter.ViewHolder>(context) {

    var clickListener: ((TeacherCardRecord, Int) -> Unit)? = null
    /**
     * Adapter-wide flag read in bind. It is a plain property, so changing it affects only rows
     * bound afterwards unless the host refreshes the list.
     */
    var validMode: Boolean = true

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_student_card_bag, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val topicContentTv: TextView = itemView.findViewById(R.id.tv_topic_content)
        private val giveTv: TextView = itemView.findViewById(R.id.giveTv)
        private val disableIv: ImageView = itemView.findViewById(R.id.iv_disable)
        private val rlOuter: RelativeLayout = itemView.findViewById(R.id.rl_outer)
        private val cardIdTv: TextView = itemView.findViewById(R.id.tv_card_id)

        @SuppressLint("SetTextI18n")
        fun bind(teacherCardRecord: TeacherCardRecord, position: Int) {
            val date = DateUtils.formatDate(teacherCardRecord.expireTime)
            if (teacherCardRecord.isEnable) {
                giveTv.text = "去使用"
                // Set on each bind rather than once in init, and cleared in the else branch. This
                // way a recycled button never keeps a listener from an enabled card it showed
                // earlier.
                giveTv.setOnClickListener {
                    clickListener?.invoke(getData(adapterPosition), adapterPosition)
                }
            } else {
                giveTv.text = "不可用"
                giveTv.setOnClickListener(null)
            }
            // In expired mode the button is hidden, so the enabled text and listener only show in
            // valid mode. Both branches set the visibilities and the date text, so recycled rows
            // stay consistent.
            if (validMode) {
                disableIv.visibility = View.GONE
                giveTv.visibility = View.VISIBLE
                topicContentTv.text = "有效期至" + date
            } else {
                disableIv.visibility = View.VISIBLE
                giveTv.visibility = View.GONE
                topicContentTv.text = date + "到期"
            }
            if (!TextUtils.isEmpty(teacherCardRecord.id)) {

                // long card numbers show only their last ten characters
                if (teacherCardRecord.id.length > 10) {
                    // Example: a 14-character id gives substring(4), which is its last ten
                    // characters.
                    cardIdTv.text = "卡号：${
                        teacherCardRecord.id.substring(
                            teacherCardRecord.id.length - 10
                        )
                    }"
                } else {
                    cardIdTv.text = "卡号：${teacherCardRecord.id}"
                }
                // The selected state is what lets a TextView run marquee scrolling, if its layout
                // enables it.
                cardIdTv.isSelected = true
            } else {
                // TextUtils.isEmpty also covers null. The text is cleared so a recycled row does
                // not show another card's number.
                cardIdTv.text = ""
            }
        }
    }

}
