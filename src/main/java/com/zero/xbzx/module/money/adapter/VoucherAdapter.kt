/*
 * Each row shows a voucher's formatted amount followed by 学豆代金券, plus a delete button. The adapter
 * itself removes nothing. The listener receives both the voucher and its adapter position.
 */
package com.zero.xbzx.module.money.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.pay.model.VoucherInfo
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.download.AmountFormatter

/** The student's vouchers (代金券), each with a delete action. */
class VoucherAdapter(context: Context) : BaseAdapter<VoucherInfo, VoucherAdapter.ViewHolder>(context) {

    interface OnDeleteListener {
        fun onDelete(voucherInfo: VoucherInfo?, adapterPos: Int)
    }

    /**
     * While null, delete clicks do nothing.
     */
    private var onDeleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener?) {
        onDeleteListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(layoutInflater.inflate(R.layout.item_voucher, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.amountTv.text = "${AmountFormatter.format(getData(position).amount)}学豆代金券"
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val amountTv: TextView = itemView.findViewById(R.id.voucherAmountTv)

        /**
         * Set once per holder. adapterPosition is read at click time, so both arguments follow the
         * row's current item.
         */
        init {
            itemView.findViewById<View>(R.id.voucherDeleteTv).setOnClickListener {
                onDeleteListener?.onDelete(getData(adapterPosition), adapterPosition)
            }
        }
    }
}
