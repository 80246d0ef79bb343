/*
 * Rows are inflated from item_student_integral and filled by the inner holder from the bean at
 * their position. An exchange tap goes to whichever OnConvertClickListener the adapter holds when
 * the tap happens, because the holder reads the adapter's field at click time and not at bind
 * time.
 */
package com.zero.xbzx.module.activitycenter.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.module.login.model.ConvertIntegralBean

/** The points shop of the check-in screen: one cell a goods item, its exchange button opens the exchange. */
class StudentIntegralAdapter(context: Context) : BaseAdapter<ConvertIntegralBean, StudentIntegralAdapter.MyHolder>(context) {

    fun interface OnConvertClickListener {
        fun onConvert(bean: ConvertIntegralBean)
    }

    /**
     * While this is null, exchange taps do nothing.
     */
    private var listener: OnConvertClickListener? = null

    fun setOnConvertClickListener(listener: OnConvertClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder =
        MyHolder(layoutInflater.inflate(R.layout.item_student_integral, parent, false))

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(getData(position))
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val goodsView: ImageView = itemView.findViewById(R.id.integralGoodsIv)
        private val titleView: TextView = itemView.findViewById(R.id.integralTitleTv)
        private val pointsView: TextView = itemView.findViewById(R.id.integralPointsTv)
        private val convertView: TextView = itemView.findViewById(R.id.integralConvertTv)

        fun bind(bean: ConvertIntegralBean) {
            ImageLoader.load(bean.goodsUrl, goodsView)
            // A missing title shows as empty text, so a recycled row does not keep the previous
            // item's title.
            titleView.text = bean.title ?: ""
            // For example, 500 points shows as "500积分".
            pointsView.text = "${bean.points}积分"
            // Each bind replaces the click listener, so a recycled row always exchanges the bean
            // it currently shows.
            convertView.setOnClickListener { listener?.onConvert(bean) }
        }
    }
}
