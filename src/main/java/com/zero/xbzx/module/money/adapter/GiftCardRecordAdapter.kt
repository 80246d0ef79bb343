/*
 * Lists the user's gift card records, with each row inflated from item_gift_card_record. bind sets
 * the title and icon from the style, then the status views and purchase date. Last, a present flag
 * can override the title, icon and date. Taps reach clickListener with the record and its
 * position, except on status 1 rows. One SimpleDateFormat is shared by all rows of the adapter.
 */
package com.zero.xbzx.module.money.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.pay.model.GiftCardRecord
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.download.AmountFormatter
import java.text.SimpleDateFormat
import java.util.Locale

class GiftCardRecordAdapter(context: Context) : BaseAdapter<GiftCardRecord, GiftCardRecordAdapter.ViewHolder>(context) {

    /**
     * Null means taps are ignored. It is read when the tap happens, not when the row is bound.
     */
    var clickListener: ((GiftCardRecord, Int) -> Unit)? = null
    /**
     * Day-precision pattern in the device's default locale, reused for both createTime and
     * usedTime on every bind.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_gift_card_record, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headIv = itemView.findViewById<ImageView>(R.id.headIv)
        private val contentTv = itemView.findViewById<TextView>(R.id.contentTv)
        private val stateTv = itemView.findViewById<TextView>(R.id.stateTv)
        private val buyTimeTv = itemView.findViewById<TextView>(R.id.buyTimeTv)
        private val giveTv = itemView.findViewById<TextView>(R.id.giveTv)
        private val alphaView = itemView.findViewById<View>(R.id.alphaView)

        init {
            itemView.setOnClickListener {
                // Looked up by the holder's current position at tap time, so it matches the record
                // the row is bound to now.
                val item = getData(adapterPosition)
                // redeemed cards are not clickable
                if (item.status == 1) return@setOnClickListener
                clickListener?.invoke(item, adapterPosition)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(it: GiftCardRecord, position: Int) {
            // Same style-to-design mapping as the purchase list: style 13 gives 5, which selects
            // the sanhao title and icon. A negative style matches no branch, so the title and icon
            // keep a recycled row's values.
            when (it.style % 8) {
                0,5 -> {
                    contentTv.text = "三好学生卡-" + AmountFormatter.format(it.value) + "学豆"
                    headIv.setImageResource(R.drawable.ic_gift_record_sanhao)
                }
                1,6 -> {
                    contentTv.text = "学业有成卡-" + AmountFormatter.format(it.value) + "学豆"
                    headIv.setImageResource(R.drawable.ic_gift_record_xueye)
                }
                2,7 -> {
                    contentTv.text = "金榜题名卡-" + AmountFormatter.format(it.value) + "学豆"
                    headIv.setImageResource(R.drawable.ic_gift_record_jinbang)
                }
                3,4 -> {
                    contentTv.text = "生日快乐-" + AmountFormatter.format(it.value) + "学豆"
                    headIv.setImageResource(R.drawable.ic_gift_record_birthday)
                }
            }
            // Each branch sets the overlay, the button, the state label and the time text, so a
            // recycled row drops its previous state. Only status 2 shows the dimming overlay. Any
            // status other than 0, 1 or 2 sets none of these and keeps what the row showed before.
            when (it.status) {
                0 -> {
                    alphaView.visibility = View.GONE
                    buyTimeTv.text = "购买时间：" + dateFormat.format(it.createTime)
                    giveTv.visibility = View.VISIBLE
                    stateTv.visibility = View.GONE
                }
                1 -> {
                    alphaView.visibility = View.GONE
                    buyTimeTv.text = "购买时间：" + dateFormat.format(it.createTime)
                    giveTv.visibility = View.GONE
                    stateTv.visibility = View.VISIBLE
                    stateTv.text = "已兑换"
                }
                2 -> {
                    alphaView.visibility = View.VISIBLE
                    giveTv.visibility = View.GONE
                    stateTv.visibility = View.VISIBLE
                    stateTv.text = "已过期"
                    buyTimeTv.text = "购买时间：" + dateFormat.format(it.createTime)
                }
            }
            // Must stay after both when blocks. For present records it replaces the style-based
            // title and icon, and swaps the purchase date for the redemption date from usedTime.
            // The status views set above are left as they are. When present is not 1, the title,
            // icon and date come only from the branches above.
            if (it.present == 1) {
                contentTv.text = "学霸助力卡"
                headIv.setImageResource(R.drawable.ic_gift_record_help_card)
                buyTimeTv.text = "兑换时间：" + dateFormat.format(it.usedTime)
            }
        }
    }

}
