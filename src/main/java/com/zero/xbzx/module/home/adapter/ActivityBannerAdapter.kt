/*
 * Shows Action items as banner images with rounded corners. A play icon appears only on items of
 * type 2. A tap on any banner calls the single no-argument clickListener, so the caller is not
 * told which item was tapped. Fast repeated taps are dropped.
 */
package com.zero.xbzx.module.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.app.mode.Action
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.widget.RoundCorners

class ActivityBannerAdapter(context: Context) : BaseAdapter<Action, ActivityBannerAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_activity_banner, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val bannerIv: ImageView = itemView.findViewById(R.id.activityIv)
        private val playIconIv: ImageView = itemView.findViewById(R.id.playIv)

        init {
            // The listener is set once per holder, not in bind, so it stays in place when the
            // holder is recycled. It passes no item or position.
            bannerIv.setOnClickListener {
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                clickListener?.invoke()
            }
        }

        fun bind(action: Action, position: Int) {
            // All corners are rounded with a 10dp radius, and the placeholder is shown until the
            // image loads.
            ImageLoader.loadRounded(
                action.url,
                bannerIv,
                DensityUtils.dp2px(10f),
                RoundCorners.CornerType.ALL,
                R.mipmap.ic_placeholder_default
            )
            // Visibility is set in both branches because a recycled holder keeps the icon state of
            // its last item.
            if (action.type != 2) {
                playIconIv.visibility = View.GONE
            } else {
                playIconIv.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Set by the caller; while it is null, taps do nothing.
     */
    var clickListener: (() -> Unit)? = null
}
