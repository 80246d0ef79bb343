/*
 * Lists courses from the play history with cover, play and like counts, and last play time. It
 * also tags two group starts: "一周内" on row 0 when that row was played within seven days, and "更早"
 * on the first row played earlier. Seven days are counted back from TimingAlarm.elapsedTime. The
 * tagged rows are found during binding and stored in weekPosition and earlierPosition, which all
 * holders share. setDataList resets both, so the tags depend on which positions have been bound
 * since the last list change.
 */
package com.zero.xbzx.module.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils2
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.download.NumberFormatter
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.ui.RoundImageView
import java.util.Calendar

class CoursePlayRecordAdapter(context: Context) : BaseAdapter<Course, CoursePlayRecordAdapter.ViewHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_course_play_record, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    override fun setDataList(list: MutableList<Course>?) {
        // Both markers are cleared before the base class takes the new list, so the tags are
        // worked out again for it.
        weekPosition = -1
        earlierPosition = weekPosition
        super.setDataList(list)
    }

    /**
     * Position of the first bound row older than a week, or -1 until one is found.
     */
    private var earlierPosition = -1
    /**
     * Set to 0 only when row 0 is within the week; otherwise it stays -1 and no "一周内" tag shows.
     */
    private var weekPosition = -1

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverIv: ImageView = itemView.findViewById<RoundImageView>(R.id.coverIv)
        private val commentTv: TextView = itemView.findViewById(R.id.commentTv)
        private val likeCountTv: TextView = itemView.findViewById(R.id.likeCountTv)
        private val courseNameTv: TextView = itemView.findViewById(R.id.courseNameTv)
        private val teacherNameTv: TextView = itemView.findViewById(R.id.teacherNameTv)
        private val labelTv: TextView = itemView.findViewById(R.id.labelTv)
        private val timeTagTv: TextView = itemView.findViewById(R.id.timeTagTv)
        private val videoTimeTv: TextView = itemView.findViewById(R.id.videoTime)

        /**
         * 一周内
         */
        private fun isWithinWeek(time: Long): Boolean {
            val current = Calendar.getInstance()
            // The cutoff is seven calendar days before TimingAlarm.elapsedTime. For a reference of
            // noon on day 10, the cutoff is noon on day 3. Only times strictly after it count as
            // within the week.
            current.timeInMillis = TimingAlarm.elapsedTime
            current.add(Calendar.DATE, -7)
            return current.timeInMillis < time
        }

        init {
            val contentLayout = itemView.findViewById<LinearLayout>(R.id.contentLayout)
            itemView.setOnClickListener {
                // Reads the position when the click happens, so a reused holder reports its
                // current item.
                itemClickListener?.invoke(getData(adapterPosition), adapterPosition)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(course: Course, position: Int) {
            labelTv.text = course.label
            courseNameTv.text = course.title
            val title = course.title
            // Titles containing "【" get 7dp of left padding and all others get 15dp; the other
            // three sides are kept.
            if (title.contains("【")) {
                courseNameTv.setPadding(smallPadding, courseNameTv.paddingTop, courseNameTv.paddingRight, courseNameTv.paddingBottom)
            } else {
                courseNameTv.setPadding(largePadding, courseNameTv.paddingTop, courseNameTv.paddingRight, courseNameTv.paddingBottom)
            }
            teacherNameTv.text = "主讲老师：${course.nickname}"
            commentTv.text = "${NumberFormatter.formatCount(course.playCount)}次播放"
            likeCountTv.text = "${NumberFormatter.formatCount(course.favour)}人喜欢"
            videoTimeTv.text = "最后播放时间：${DateUtils2.format(DateUtils2.DatePattern.MM_dd_HH_mm2,course.playTime)}"
            ImageLoader.load(course.thumb, coverIv)
            // Row 0 decides which tag the first row gets. If it is within the week, weekPosition
            // becomes 0; if not, earlierPosition becomes 0 and no "一周内" tag appears.
            if (position == 0) {
                if (isWithinWeek(course.playTime)) {
                    weekPosition = position
                } else {
                    earlierPosition = position
                }
            } else if (earlierPosition == -1) {
                if (!isWithinWeek(course.playTime)) {
                    earlierPosition = position
                }
            }
            // Example: for rows played 2, 5 and 9 days ago, row 0 gets "一周内", row 1 gets no tag,
            // and row 2 sets earlierPosition to 2 and shows "更早".
            if (position == weekPosition) {
                timeTagTv.visibility = View.VISIBLE
                timeTagTv.text = "一周内"
            } else if (position == earlierPosition) {
                timeTagTv.visibility = View.VISIBLE
                timeTagTv.text = "更早"
            } else {
                // Rows are hidden explicitly because a recycled holder may still show a tag from
                // its last item.
                timeTagTv.visibility = View.GONE
            }
        }
    }

    /**
     * Padding is converted from dp to pixels once for each adapter, not on every bind.
     */
    private val smallPadding = DensityUtils.dp2px(7f)
    private val largePadding = DensityUtils.dp2px(15f)


    /**
     * Receives the tapped course and its position.
     */
    var itemClickListener: ((Course, Int) -> Unit)? = null
}
