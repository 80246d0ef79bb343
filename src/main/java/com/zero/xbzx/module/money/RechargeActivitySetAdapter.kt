/*
 * Each row shows one PayConfig as its 学豆 amount and price, with two buttons. Their clicks go to a
 * single optional listener set by the page. The handlers are attached once per holder and look up
 * the item by the holder's current adapterPosition when clicked.
 */
package com.zero.xbzx.module.money

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.pay.model.PayConfig
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.download.AmountFormatter

/** The invite offers of the recharge page: recharge one directly, or invite friends for it. */
class RechargeActivitySetAdapter(context: Context) : BaseAdapter<PayConfig, RechargeActivitySetAdapter.ViewHolder>(context) {

    interface OnActionListener {
        fun onRecharge(item: PayConfig?)
        fun onInvite(item: PayConfig?)
    }

    /**
     * While null, both buttons do nothing.
     */
    private var listener: OnActionListener? = null

    fun setOnActionListener(listener: OnActionListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(layoutInflater.inflate(R.layout.item_recharge_activity_set, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val config = getData(position)
        // Both recharge and actualAmount go through AmountFormatter, giving the form <recharge>学豆
        // ￥<actualAmount>.
        holder.title.text = "${AmountFormatter.format(config.recharge)}学豆 ￥${AmountFormatter.format(config.actualAmount)}"
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_set_title)

        /**
         * Set in init rather than in onBindViewHolder, with the position read at click time. This
         * keeps each click tied to whatever item the row shows at that moment.
         */
        init {
            itemView.findViewById<View>(R.id.tv_set_recharge).setOnClickListener { listener?.onRecharge(getData(adapterPosition)) }
            itemView.findViewById<View>(R.id.tv_set_invite).setOnClickListener { listener?.onInvite(getData(adapterPosition)) }
        }
    }
}
