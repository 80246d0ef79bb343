/*
 * Shows video courses with a cap on the number of rows and a switch for nested scrolling. The
 * adapter keeps the RecyclerView it is attached to, so changing canScroll takes effect at once on
 * a shown list, and a value set before attaching is applied when it attaches. Rows reuse the
 * play-record layout with its time tag and duration views hidden. A tap passes the course and its
 * position to the click listener.
 */
package com.zero.xbzx.module.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.download.NumberFormatter

/**
 * Video-course rows (cover, title, teacher, label, plays and likes). At most [maxCount] rows are
 * shown; [canScroll] lets the list scroll by itself inside a scrolling page (nested scrolling).
 */
class StudentCourseAdapter(context: Context, private val maxCount: Int) :
    BaseAdapter<Course, StudentCourseAdapter.ViewHolder>(context) {

    var canScroll = false
        set(value) {
            field = value
            recyclerView?.isNestedScrollingEnabled = value
        }

    private var recyclerView: RecyclerView? = null
    private var itemClickListener: ((Course, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Course, Int) -> Unit) {
        itemClickListener = listener
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView.isNestedScrollingEnabled = canScroll
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cleared on detach so a later canScroll change does not reach a list the adapter has
        // left.
        this.recyclerView = null
    }

    /**
     * Caps the rows: 10 courses with maxCount 3 show 3 rows, while 2 courses show 2.
     */
    override fun getItemCount(): Int = Math.min(super.getItemCount(), maxCount)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_course_play_record, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverIv: ImageView = itemView.findViewById(R.id.coverIv)
        private val courseNameTv: TextView = itemView.findViewById(R.id.courseNameTv)
        private val teacherNameTv: TextView = itemView.findViewById(R.id.teacherNameTv)
        private val labelTv: TextView = itemView.findViewById(R.id.labelTv)
        private val commentTv: TextView = itemView.findViewById(R.id.commentTv)
        private val likeCountTv: TextView = itemView.findViewById(R.id.likeCountTv)

        init {
            // These views are hidden once when the row is created, since this list never shows
            // them.
            itemView.findViewById<View>(R.id.timeTagTv).visibility = View.GONE
            itemView.findViewById<View>(R.id.videoTime).visibility = View.GONE
            itemView.setOnClickListener {
                val position = adapterPosition
                // A tap can land while the row is being removed or rebound, when it has no
                // position; such taps are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    itemClickListener?.invoke(getData(position), position)
                }
            }
        }

        fun bind(course: Course) {
            ImageLoader.load(course.thumb, coverIv, R.mipmap.ic_placeholder_default)
            courseNameTv.text = course.title
            // A null teacher name leaves only the prefix.
            teacherNameTv.text = "主讲老师：${course.nickname ?: ""}"
            labelTv.text = course.label
            // The label is hidden when it is empty or null, so no blank tag shows.
            labelTv.visibility = if (course.label.isNullOrEmpty()) View.GONE else View.VISIBLE
            commentTv.text = "${NumberFormatter.formatCount(course.playCount)}次播放"
            likeCountTv.text = "${NumberFormatter.formatCount(course.favour)}人喜欢"
        }
    }
}
