/*
 * Lists topic tasks with a day header, send time, content and view count, and opens the topic
 * detail screen when a row is tapped. Header visibility is delegated to
 * DateUtils.updateTimeVisibility, which receives this row's and the previous row's createTime
 * along with the header views.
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
import com.zero.xbzx.api.chat.model.entities.TopicGroup
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.module.grouptaskcenter.presenter.TaskTopicTalkDetailActivity

/**
 * 话题任务列表
 */
class TopicTaskAdapter(context: Context) : BaseAdapter<TopicGroup, TopicTaskAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(layoutInflater.inflate(R.layout.item_topic_task, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.bind(getData(position), position)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val timeTv: TextView = itemView.findViewById(R.id.timeTv)// 时间
        private val sendTimeTv: TextView = itemView.findViewById(R.id.sendTimeTv)// 时间
        private val topicContentTv: TextView = itemView.findViewById(R.id.topicContentTv)// 话题内容
        private val browseTv: TextView = itemView.findViewById(R.id.tv_topic_browse)// 浏览次数
        private val timeLayout: LinearLayout = itemView.findViewById(R.id.timeLayout)
        private val lineView: View = itemView.findViewById(R.id.line)


        fun bind(model: TopicGroup, position: Int) {
            timeTv.text = DateUtils.formatDate(model.createTime)
            // The first row has no predecessor, so 0 is passed as the previous time.
            val preTime = if (position > 0) getData(position - 1).createTime else 0L
            DateUtils.updateTimeVisibility(model.createTime, preTime, timeLayout, lineView)
            sendTimeTv.text = sendTimeTv.context.getString(R.string.topic_send_time, DateUtils.formatTime(model.createTime))
            topicContentTv.text = topicContentTv.context.getString(R.string.topic_content_format, model.content)
            browseTv.text = browseTv.context.getString(R.string.topic_browse_count, model.viewsCount)
            // The listener is set again on every bind and captures this model, so a recycled row
            // opens the item it currently shows.
            itemView.setOnClickListener {
                // The application context is used instead of the row's context, which is why the
                // intent needs FLAG_ACTIVITY_NEW_TASK; Android requires that flag when starting an
                // activity from outside an activity.
                App.instance().context.run {
                    val intent = Intent(this, TaskTopicTalkDetailActivity::class.java)
                    // The detail screen gets the topic content under "chat_message" and the topic
                    // id under "task_id".
                    intent.putExtra("chat_message", model.content)
                    intent.putExtra("task_id", model.id)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    App.instance().context.startActivity(intent)
                }
            }
        }
    }
}
