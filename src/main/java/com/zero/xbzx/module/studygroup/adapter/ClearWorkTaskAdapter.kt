/*
 * Lists submitted group work entries. Each row shows its time, description and a strip of images,
 * and opens WorkDetailActivity when tapped. Binding reads the previous row's createTime so
 * DateUtils can decide how this row's time view is shown. Image views are inflated fresh into
 * workLayout on every bind, and each bind attaches a new click listener holding that row's
 * SignGroup.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.studygroup.bean.SignGroup
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.module.grouptaskcenter.presenter.WorkDetailActivity
import com.zero.xbzx.ui.RoundImageView

class ClearWorkTaskAdapter(context: Context) :
    BaseAdapter<SignGroup, ClearWorkTaskAdapter.ViewHolder>(context) {

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val timeTv = itemView.findViewById<TextView>(R.id.timeTv)
        private val sendTimeTv = itemView.findViewById<TextView>(R.id.sendTimeTv)
        private val workDescTv = itemView.findViewById<TextView>(R.id.workDescTv)
        private val workLayout = itemView.findViewById<LinearLayout>(R.id.workLayout)

        fun bind(model: SignGroup, position: Int) {
            timeTv.text = DateUtils.formatDate(model.createTime ?: 0L)
            // Row 0 has no predecessor, so 0 is passed as the previous time.
            val lastTime = if (position > 0) {
                getData(position - 1).createTime ?: 0L
            } else {
                0L
            }

            // Missing times become 0 on both sides; how timeTv ends up displayed is decided by
            // DateUtils.showTimeIfChanged, after its text was set just above.
            DateUtils.showTimeIfChanged(model.createTime ?: 0L, lastTime, timeTv)
            sendTimeTv.text = sendTimeTv.context.getString(
                R.string.sent_work_time,
                DateUtils.formatTime(model.createTime ?: 0L)
            )
            workDescTv.text = model.description ?: ""

            renderImages(model)

            itemView.setOnClickListener(WorkDetailClickListener(model))
        }

        /**
         * 渲染图片
         */
        private fun renderImages(group: SignGroup) {
            // Holders are recycled, so images from the previous bind must be cleared first or they
            // would pile up in the strip.
            workLayout.removeAllViews()
            // Null imageUrls leaves the strip empty.
            group.imageUrls?.run {
                for (url in this) {
                    val view = View.inflate(
                        workLayout.context,
                        R.layout.item_work_pic,
                        null
                    )
                    val iv = view.findViewById<RoundImageView>(R.id.image)
                    ViewUtils.loadUrl(iv, url)
                    workLayout.addView(view)
                }
            }
        }
    }

    /**
     * Holds one SignGroup and opens its detail screen, passing the group's id and nickname as the
     * "id" and "userName" extras.
     */
    class WorkDetailClickListener(val group: SignGroup) : View.OnClickListener {
        override fun onClick(v: View) {
            // The start goes through the application context rather than an Activity, so
            // FLAG_ACTIVITY_NEW_TASK is set below; Android refuses such a start without it.
            val context = App.instance().context
            val intent = Intent(context, WorkDetailActivity::class.java)
            intent.putExtra("id", group.id)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("userName", group.nickname)
            App.instance().context.startActivity(intent)
        }

    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(R.layout.item_clear_works, parent, false)
        )
    }

}
