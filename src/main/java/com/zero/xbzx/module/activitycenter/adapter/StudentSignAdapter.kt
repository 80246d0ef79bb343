/*
 * Binds a list of SignInfo.PointsInfosBean entries to sign-in grid cells inflated from
 * item_sign_gv. onBindViewHolder takes the entry for a position from BaseAdapter's getData and
 * passes it, with that position, to MyHolder.bind. bind first chooses the cell content from the
 * goods code: a fixed caption for 1 or 2, and the points amount for anything else. It then sets
 * the background width, drawable and day-label color from the goods code, the position, the list
 * length and isSigned. RecyclerView reuses holders, so every branch sets all four content views'
 * visibility, the width, the background and the text color, leaving nothing from the previous
 * binding.
 */
package com.zero.xbzx.module.activitycenter.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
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
 * Item data and itemCount come from BaseAdapter; bind reads itemCount to decide which cell is the
 * last one.
 */
class StudentSignAdapter(context: Context) : BaseAdapter<SignInfo.PointsInfosBean, StudentSignAdapter.MyHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = layoutInflater.inflate(R.layout.item_sign_gv, parent, false)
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

        @SuppressLint("SetTextI18n")
        fun bind(info: SignInfo.PointsInfosBean, position: Int) {
            // Labels the cell with its one-based index plus a suffix, so position 0 shows 1
            // followed by the suffix.
            dayNumView.text = "${position + 1}天"
            // Codes 1 and 2 hide the points icon and amount and show a fixed goods caption; every
            // other value, including 0, shows the points amount.
            when(info.goods) {
                1 -> {
                    integralIconView.visibility = View.GONE
                    integralView.visibility = View.GONE
                    goodsView.visibility = View.VISIBLE
                    integralHintView.visibility = View.GONE
                    goodsView.text = "提问次卡\n(1次)"
                    // Puts the goods caption at 43% of the vertical free space. Only goods cells
                    // call this, because goodsView is hidden in points cells.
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
                    // In points cells the hint under the amount shows only while the day is still
                    // unsigned.
                    if (info.isSigned) {
                        integralHintView.visibility = View.GONE
                    } else {
                        integralHintView.visibility = View.VISIBLE
                    }
                    integralHintView.text = "积分"
                }
            }
            var params = itemBgView.layoutParams
            params.height = DensityUtils.dp2px(75f)
            // Clears any tint left from the unsigned wide-cell branch of an earlier binding, which
            // would otherwise recolor whatever background is set next.
            itemBgView.backgroundTintList = null
            // Goods rewards get a wide cell, depending on their place in the row of four
            if ((info.goods == 2 && (position + 1) % 4 != 0) ||
                (info.goods != 0 && (position == itemCount - 1) && (position + 1) % 4 != 0)) {
                // For example, goods 2 at position 5 gives (5+1)%4 = 2, so the cell is 147dp wide.
                // At position 3 it gives 4%4 = 0 and takes the 68dp branch. A goods 1 entry is
                // wide only as the last item, e.g. position 6 of 7 with 7%4 = 3.
                params.width = DensityUtils.dp2px(147f)
                if (info.isSigned) {
                    itemBgView.setBackgroundResource(R.mipmap.sign_six_done)
                    dayNumView.setTextColor(Color.parseColor("#FA7B03"))
                } else {
                    itemBgView.setBackgroundResource(R.drawable.frame_rounded_8dp_f1f1f1)
                    // Unsigned wide cells get a flat #F1F1F1 tint over the rounded frame; this is
                    // the tint that is cleared at the top of bind.
                    itemBgView.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F1F1F1"))
                    dayNumView.setTextColor(Color.parseColor("#666666"))
                }
            } else {
                params.width = DensityUtils.dp2px(68f)
                if (info.isSigned) {
                    itemBgView.setBackgroundResource(R.mipmap.sign_one_done)
                    dayNumView.setTextColor(Color.parseColor("#FA7B03"))
                } else {
                    itemBgView.setBackgroundResource(R.drawable.main_one_un_done)
                    dayNumView.setTextColor(Color.parseColor("#666666"))
                }
            }
            // Reassigning the mutated params makes the view request a new layout; changing the
            // fields alone does not.
            itemBgView.layoutParams = params
        }

        private fun setGoodsBias(bias: Float) {
            // Does nothing if the inflated root is not a ConstraintLayout, so the caption stays
            // where the layout put it.
            if (itemView is ConstraintLayout) {
                var constraintSet = ConstraintSet()
                constraintSet.clone(itemView as ConstraintLayout);
                // clone copies the current constraints of every child, so applyTo changes only
                // goodsView's vertical bias.
                constraintSet.getConstraint(goodsView.id).layout.verticalBias = bias
                constraintSet.applyTo(itemView as ConstraintLayout)
            }
        }
    }
}
