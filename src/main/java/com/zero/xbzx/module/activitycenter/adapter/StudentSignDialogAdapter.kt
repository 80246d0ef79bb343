/*
 * Fills a compact sign-in grid inside a dialog from SignInfo.PointsInfosBean entries, using
 * item_sign_dialog_gv cells. onBindViewHolder fetches each entry through getData and passes it
 * with its position to MyHolder.bind. bind sets the content views from the goods code, then picks
 * a narrow or wide background from the goods code, the position and the list size. Every branch
 * sets visibility, width, drawable and label color, so a recycled holder shows nothing from its
 * previous binding.
 */
package com.zero.xbzx.module.activitycenter.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.module.login.model.SignInfo

/**
 * bind compares positions against itemCount, so the same entry can get a different width depending
 * on how many entries the list holds.
 */
class StudentSignDialogAdapter(context: Context) : BaseAdapter<SignInfo.PointsInfosBean, StudentSignDialogAdapter.MyHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = layoutInflater.inflate(R.layout.item_sign_dialog_gv, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val data = getData(position)
        holder.bind(data, position)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var itemBgView: ImageView = itemView.findViewById(R.id.itemBgIv)
        private var integralIconView: ImageView = itemView.findViewById(R.id.integralIv)
        private var integralView: TextView = itemView.findViewById(R.id.integralTv)
        private var goodsView: TextView = itemView.findViewById(R.id.goodsTv)
        private var integralHintView: TextView = itemView.findViewById(R.id.integralHintTv)
        private var dayNumView: TextView = itemView.findViewById(R.id.tvDayNum)

        fun bind(info: SignInfo.PointsInfosBean, position: Int) {
            // Shows the one-based day index plus a suffix; position 3 shows 4.
            dayNumView.text = "${position + 1}天"
            // Codes 1 and 2 show a fixed goods caption with the points views gone; any other code
            // shows "+" followed by the points value.
            when(info.goods) {
                1 -> {
                    integralIconView.visibility = View.GONE
                    integralView.visibility = View.GONE
                    goodsView.visibility = View.VISIBLE
                    integralHintView.visibility = View.GONE
                    goodsView.text = "提问次卡\n(1次)"
                    setGoodsBias(0.43f)
                }
                2 -> {
                    integralIconView.visibility = View.GONE
                    integralView.visibility = View.GONE
                    goodsView.visibility = View.VISIBLE
                    integralHintView.visibility = View.VISIBLE
                    integralHintView.text = "VIP"
                    goodsView.text = "超级VIP\n(7天)"
                    setGoodsBias(0.43f)
                }
                else -> {
                    integralView.text = "+${info.points}"
                    integralView.visibility = View.VISIBLE
                    integralIconView.visibility = View.VISIBLE
                    goodsView.visibility = View.GONE
                    // The hint below the points amount is visible only until the day is signed.
                    if (info.isSigned) {
                        integralHintView.visibility = View.GONE
                    } else {
                        integralHintView.visibility = View.VISIBLE
                    }
                    integralHintView.text = "积分"
                }
            }
            var params = itemBgView.layoutParams
            // All cells share the 44dp height; only the width below depends on the entry.
            params.height = DensityUtils.dp2px(44f)
            // Goods rewards get a wide cell, depending on their place in the row of four
            if ((info.goods == 2 && (position == 0 || position % 4 != 0)) ||
                (info.goods != 0 && (position == itemCount - 1) && position % 4 != 0)) {
                // Goods 2 is wide at position 0, which is listed on its own because 0%4 = 0. At
                // position 4 it is 41dp, since 4%4 = 0. At position 6 it is 88dp, since 6%4 = 2. A
                // goods 1 entry is wide only when it is last and its position%4 is not 0.
                params.width = DensityUtils.dp2px(88f)
                if (info.isSigned) {
                    itemBgView.setBackgroundResource(R.mipmap.sign_six_done)
                    dayNumView.setTextColor(Color.parseColor("#FA7B03"))
                } else {
                    // Unsigned cells use main_six_un_done at both widths. No tint is set or
                    // cleared here.
                    itemBgView.setBackgroundResource(R.drawable.main_six_un_done)
                    dayNumView.setTextColor(Color.parseColor("#666666"))
                }
            } else {
                params.width = DensityUtils.dp2px(41f)
                if (info.isSigned) {
                    itemBgView.setBackgroundResource(R.mipmap.sign_one_done)
                    dayNumView.setTextColor(Color.parseColor("#FA7B03"))
                } else {
                    itemBgView.setBackgroundResource(R.drawable.main_six_un_done)
                    dayNumView.setTextColor(Color.parseColor("#666666"))
                }
            }
            // Setting layoutParams again makes the view request a new layout with the new size.
            itemBgView.layoutParams = params
        }

        private fun setGoodsBias(bias: Float) {
            // Leaves the caption untouched when the item root is not a ConstraintLayout.
            if (itemView is ConstraintLayout) {
                var constraintSet = ConstraintSet()
                constraintSet.clone(itemView as ConstraintLayout);
                // Changes only goodsView's vertical bias; the cloned set reapplies the other
                // children's constraints unchanged.
                constraintSet.getConstraint(goodsView.id).layout.verticalBias = bias
                constraintSet.applyTo(itemView as ConstraintLayout)
            }
        }
    }
}
