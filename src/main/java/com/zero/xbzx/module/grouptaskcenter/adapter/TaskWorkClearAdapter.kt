/*
 * Binds upload records (text, up to three photos, like count, comments) to rows and turns row taps
 * into WorkRecordListener calls. A like tap changes the record's own count and flag in place
 * before the listener hears of it, so the listener sees the new state and the row is redrawn from
 * the same object. Comments are only passed on, and the caller adds them to the record. Two
 * settings shape the rows: showTitle forces the name line visible, and expandText lifts the
 * three-line limit on descriptions.
 */
package com.zero.xbzx.module.grouptaskcenter.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.GroupComment
import com.zero.xbzx.api.chat.model.UploadGroupJob
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter

/** Rows of check-in / homework records: text, photos, likes and the latest comments with a comment box. */
class TaskWorkClearAdapter(context: Context, private val showTitle: Boolean) :
    BaseAdapter<UploadGroupJob, TaskWorkClearAdapter.ViewHolder>(context) {

    interface WorkRecordListener {
        fun onFavour(data: UploadGroupJob)
        fun onItemClick(data: UploadGroupJob, i: Int)
        fun onComment(text: String?, data: UploadGroupJob?, position: Int, isReply: Boolean, parent: GroupComment?)
        fun onCommentClick(data: UploadGroupJob, i: Int)
    }

    private var expandText = true
    private var listener: WorkRecordListener? = null

    /** false keeps each description to three lines. */
    fun setExpandText(expand: Boolean) {
        expandText = expand
    }

    fun setWorkRecordListener(listener: WorkRecordListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(layoutInflater.inflate(R.layout.item_task_work_clear, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getData(position))

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameTv: TextView = itemView.findViewById(R.id.nameTv)
        private val descTv: TextView = itemView.findViewById(R.id.workDescTv)
        private val imgLayout: LinearLayout = itemView.findViewById(R.id.workImgLayout)
        private val favourTv: TextView = itemView.findViewById(R.id.tv_favour)
        private val commentsTv: TextView = itemView.findViewById(R.id.commentsTv)
        private val commentEt: EditText = itemView.findViewById(R.id.et_content)

        init {
            itemView.setOnClickListener { listener?.onItemClick(getData(adapterPosition), adapterPosition) }
            commentsTv.setOnClickListener { listener?.onCommentClick(getData(adapterPosition), adapterPosition) }
            favourTv.setOnClickListener {
                val job = getData(adapterPosition)
                // Unliking lowers the count, never below 0, and liking raises it. Example: favour
                // 5 and liked gives 4 and unliked; favour 5 and not liked gives 6 and liked.
                job.favour = if (job.isFavour) maxOf(job.favour - 1, 0) else job.favour + 1
                job.isFavour = !job.isFavour
                notifyItemChanged(adapterPosition, "")
                listener?.onFavour(job)
            }
            itemView.findViewById<View>(R.id.tvSend).setOnClickListener {
                val text = commentEt.text.toString().trim()
                if (text.isNotEmpty()) {
                    // The box is cleared before the listener runs, and blank or space-only text
                    // sends nothing. Comments from this box are always top-level: isReply is false
                    // and there is no parent.
                    commentEt.setText("")
                    listener?.onComment(text, getData(adapterPosition), adapterPosition, false, null)
                }
            }
        }

        fun bind(job: UploadGroupJob) {
            // The name line shows when titles are wanted or when the record carries a nickname.
            nameTv.visibility = if (showTitle || !job.nickname.isNullOrEmpty()) View.VISIBLE else View.GONE
            nameTv.text = job.nickname
            descTv.text = job.description
            descTv.maxLines = if (expandText) Int.MAX_VALUE else 3
            // Rows are recycled, so photos from the record bound before are removed first.
            imgLayout.removeAllViews()
            // 72dp as pixels. At density 2 this gives 144 px per square photo, with an 18 px gap
            // (size / 8) after each one.
            val size = (72 * itemView.resources.displayMetrics.density).toInt()
            job.imageUrls?.take(3)?.forEach {
                val iv = ImageView(itemView.context)
                imgLayout.addView(iv, LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 8 })
                ImageLoader.load(it, iv)
            }
            favourTv.text = (if (job.isFavour) "♥ " else "♡ ") + job.favour
            val comments = job.comments.orEmpty()
            commentsTv.visibility = if (comments.isEmpty()) View.GONE else View.VISIBLE
            commentsTv.text = comments.joinToString("\n") { "${it.nickname}：${it.content}" }
        }
    }
}
