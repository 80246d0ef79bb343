/*
 * Shows PublicServiceConfig entries as cards with an image, a status label, a bonus amount and a
 * places count. Statuses 0, 1 and 2 map to their own labels on the default background. Status 3,
 * and any unknown value, shows "已结束" tinted with common_line_color. A tap on any card goes to the
 * single no-argument clickListener after the fast-click filter, so the caller is not told which
 * card was tapped.
 */
package com.zero.xbzx.module.home.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lihang.ShadowLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.home.PublicServiceConfig
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.download.AmountFormatter
import com.zero.xbzx.download.NumberFormatter

class PublicServiceAdapter(context: Context) : BaseAdapter<PublicServiceConfig, PublicServiceAdapter.ViewHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_public_service, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val publicIconIv: ImageView = itemView.findViewById(R.id.publicIconIv)
        private val stateTv: TextView = itemView.findViewById(R.id.stateTv)
        private val moneyTv: TextView = itemView.findViewById(R.id.moneyTv)
        private val numTv: TextView = itemView.findViewById(R.id.numTv)
        private val contentLayout: ShadowLayout = itemView.findViewById(R.id.contentLayout)

        init {
            // The listener is set once per holder, so it survives recycling. It reports no item or
            // position.
            contentLayout.setOnClickListener {
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                clickListener?.invoke()
            }
        }


        fun bind(config: PublicServiceConfig, position: Int) {
            ImageLoader.load(
                    config.imgUrl,
                    publicIconIv,
                    R.mipmap.ic_placeholder_default
            )
            // The tint is cleared first so that a recycled holder that last showed an ended item
            // does not keep the line color for statuses 0 to 2.
            stateTv.backgroundTintList = null
            when (config.status) {
                0 -> {
                    stateTv.text = "未开始"
                }
                1 -> {
                    stateTv.text = "进行中"
                }
                2 -> {
                    stateTv.text = "已完成"
                }
                3 -> {
                    stateTv.text = "已结束"
                    stateTv.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(App.instance().context, R.color.common_line_color))
                }
                 else -> {
                    stateTv.text = "已结束"
                     stateTv.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(App.instance().context, R.color.common_line_color))
                }
            }
            // A null bonus or places value is formatted as 0 instead of being left empty.
            moneyTv.text = AmountFormatter.format(config.bonus?:0L)
            numTv.text = NumberFormatter.formatCount(config.places?:0L)
        }
    }

    /**
     * One listener serves all cards; while it is null, taps do nothing.
     */
    var clickListener: (() -> Unit)? = null
}
