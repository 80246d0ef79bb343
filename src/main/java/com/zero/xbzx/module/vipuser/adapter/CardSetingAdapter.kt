package com.zero.xbzx.module.vipuser.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.workcard.model.LearnCard
import com.zero.xbzx.common.utils.DateUtils2

/** The student's question cards (提问次卡); a tap gives the card's expiry time. */
class CardSetingAdapter(private val context: Context) : RecyclerView.Adapter<CardSetingAdapter.ViewHolder>() {
    private var cards: List<LearnCard> = emptyList()
    fun interface OnItemClickListener {
        fun onItemClick(time: Long?)
    }

    private var onItemClick: OnItemClickListener? = null

    fun setData(list: List<LearnCard>?) {
        cards = list ?: emptyList()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_learn_card, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = cards[position]
        holder.title.text = card.title
        holder.count.text = "剩余${card.count}次 / 共${card.total}次"
        holder.expire.text = "有效期至" + DateUtils2.format(DateUtils2.DatePattern.yyyy_MM_dd, card.expireTime)
        holder.itemView.setOnClickListener { onItemClick?.onItemClick(card.expireTime) }
    }

    override fun getItemCount() = cards.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.learnCardTitleTv)
        val count: TextView = itemView.findViewById(R.id.learnCardCountTv)
        val expire: TextView = itemView.findViewById(R.id.learnCardExpireTv)
    }
}
