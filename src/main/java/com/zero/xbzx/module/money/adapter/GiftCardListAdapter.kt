/*
 * Shows purchasable gift cards in a RecyclerView, with each row inflated from item_gift_card_list.
 * bind fills in the price and bean value through AmountFormatter. It then picks one of four
 * background and type-icon pairs from the item's style. Row taps go to the optional clickListener
 * with the item and its adapter position.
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
import com.zero.xbzx.api.pay.model.GiftGoods
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.download.AmountFormatter

class GiftCardListAdapter(context: Context) : BaseAdapter<GiftGoods, GiftCardListAdapter.ViewHolder>(context) {

    /**
     * Set by the host. While it is null, row taps do nothing. It is read at tap time, so it can be
     * assigned after rows already exist.
     */
    var clickListener: ((GiftGoods, Int) -> Unit)? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position),position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_gift_card_list, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coinMoneyTv = itemView.findViewById<TextView>(R.id.coin_money)
        private val coinValueTv = itemView.findViewById<TextView>(R.id.coin_value)
        private val convertBgIv = itemView.findViewById<ImageView>(R.id.ll_card_bg_convert)
        private val typeIv = itemView.findViewById<ImageView>(R.id.typeIv)

        init {
            // One listener is set per holder, at creation. It looks the item up by the holder's
            // current adapterPosition instead of a captured position, so a recycled or shifted row
            // reports the item it shows now.
            itemView.setOnClickListener {
                clickListener?.invoke(getData(adapterPosition), adapterPosition)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(giftGoods: GiftGoods,position: Int) {
            coinMoneyTv.text = "¥" + AmountFormatter.format(giftGoods.price)
            coinValueTv.text = AmountFormatter.format(giftGoods.value) + "学豆"
            // styles cycle through four card designs
            when(giftGoods.style%8){
                0,5->{
                    convertBgIv.setBackgroundResource(R.drawable.bg_gift_card_sanhao)
                    typeIv.setImageResource(R.drawable.ic_gift_card_type_sanhao)
                }
                1,6->{
                    convertBgIv.setBackgroundResource(R.drawable.bg_gift_card_xueye)
                    typeIv.setImageResource(R.drawable.ic_gift_card_type_xueye)
                }
                2,7->{
                    convertBgIv.setBackgroundResource(R.drawable.bg_gift_card_jinbang)
                    typeIv.setImageResource(R.drawable.ic_gift_card_type_jinbang)
                }
                3,4->{
                    convertBgIv.setBackgroundResource(R.drawable.bg_gift_card_birthday)
                    typeIv.setImageResource(R.drawable.ic_gift_card_type_birthday)
                }
            }
        }
    }

}
