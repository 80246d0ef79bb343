/*
 * Shows up to three picked images in a dialog, plus one add slot while fewer than three are
 * picked. Rows past the data list are bound with an empty string, which turns them into the add
 * entry. The host hears of taps only through the two callbacks; the delete callback gets the URL
 * and position.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.widget.RoundCorners

/**
 * 打卡图片填充适配器
 */
class ClockImgDialogAdapter(context: Context) : BaseAdapter<String, ClockImgDialogAdapter.ViewHolder>(context) {
    /**
     * 删除图片点击回调
     */
    var onItemClick: ((String, Int) -> Unit)? = null
    /**
     * 添加图片点击回调
     */
    var onAddClick: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_clock_img_dialog, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions past the data list exist only as the add slot, so they bind a blank URL.
        holder.bind(if (position < dataList.size) {
            getData(position)
        } else {
            ""
        })
    }

    /**
     * Example: 2 images give 3 rows with the last as the add slot, and 3 images give 3 rows with
     * none.
     */
    override fun getItemCount(): Int {
        // 最多 3 张图，未满时多出一个添加入口
        return if (dataList.size < 3) dataList.size + 1 else 3
    }

    inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        private val workIv: ImageView
        private val closeIv: ImageView
        private val cornerRadius: Float

        init {
            workIv = itemview.findViewById(R.id.workIv)
            closeIv = itemview.findViewById(R.id.closeIv)
            // 6 dp is converted to pixels once per holder and reused for every image the holder
            // binds.
            cornerRadius = IntentUtils.dpToPx(workIv.context, 6f)
            // Listeners are set once here and read adapterPosition at tap time, so they follow the
            // holder through recycling.
            closeIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onItemClick?.invoke(getData(adapterPosition), adapterPosition)
                }

            })
            itemview.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Taps on image rows do nothing; only the trailing add slot fires onAddClick.
                    if (adapterPosition >= dataList.size) {
                        onAddClick?.invoke()
                    }
                }

            })
        }

        fun bind(url: String) {
            if (!url.isBlank()) {
                closeIv.visibility = View.VISIBLE
                ImageLoader.loadRounded(url, workIv, cornerRadius.toInt(), RoundCorners.CornerType.ALL);
            } else {
                closeIv.visibility = View.GONE
                ImageLoader.load(url, workIv, R.drawable.icon_addpic_focused)
            }

        }
    }
}
