/*
 * Binds PayOrder records into RecyclerView rows showing a type label, order number, time and
 * signed amount. The public mode field, set by the owner, picks how the type and amount are
 * derived. The ViewHolder reads mode at bind time, so changing it affects only rows bound
 * afterwards.
 */
package com.zero.xbzx.module.vipuser.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.PayOrder
import com.zero.xbzx.api.chat.model.enums.OrderType
import com.zero.xbzx.api.chat.model.enums.PayWay
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils2

class OnceCardUseRecordAdapter(context: Context) : BaseAdapter<PayOrder, OnceCardUseRecordAdapter.ViewHolder>(context) {
    // 1: once card records, 2: star records
    var mode: Int = 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_once_card_use_record, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val typeView = itemView.findViewById<TextView>(R.id.typeTv)
        private val numberView = itemView.findViewById<TextView>(R.id.numberTv)
        private val timeView = itemView.findViewById<TextView>(R.id.timeTv)
        private val moneyView = itemView.findViewById<TextView>(R.id.moneyTv)

        fun bind(payOrder: PayOrder, position: Int) {
            when (mode) {
                1 -> {
                    // Known card payment ways map to fixed labels. Any other way falls back to the
                    // name of the OrderType found for payOrder.type, or an empty label when none
                    // matches. For example, way = 提问次卡老.type yields 提问次卡.
                    when (payOrder.way) {
                        PayWay.星星月卡.type -> typeView.text = "星星月卡"
                        PayWay.提问次卡.type, PayWay.提问次卡老.type, PayWay.体验卡支付.type, PayWay.体验卡支付老.type -> typeView.text = "提问次卡"
                        else -> typeView.text = OrderType.getOrderType(payOrder.type)?.name ?: ""
                    }
                    // A payment deducts one use and a refund returns one, so 支付 shows -1 and 退款
                    // shows +1; any other type shows nothing.
                    when (payOrder.type) {
                        OrderType.支付.value -> moneyView.text = "-1"
                        OrderType.退款.value -> moneyView.text = "+1"
                        else -> moneyView.text = ""
                    }
                }
                2 -> {
                    moneyView.text = "-1"
                    // Star records always show -1. The label is chosen by comparing payOrder.way
                    // with the 红星 and 蓝星 OrderType values.
                    typeView.text = when (payOrder.way) {
                        OrderType.红星.value -> "答谢老师（红星）"
                        OrderType.蓝星.value -> "答谢老师（蓝星）"
                        else -> "答谢老师"
                    }
                }
            }
            numberView.text = "交易单号：${payOrder.orderId}"
            timeView.text = DateUtils2.format(DateUtils2.DatePattern.MM_dd_HH_mm, payOrder.createTime)
        }

    }
}
