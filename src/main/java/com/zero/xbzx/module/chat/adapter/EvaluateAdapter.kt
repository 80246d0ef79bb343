/*
 * Binds evaluation records into item_evaluate rows: onBindViewHolder fetches each record with
 * getData and passes it to ViewHolder.bind, which fills the header, time, name, star rating and
 * body text. The header depends on the adapter-wide evaluateType, so changing it affects only rows
 * bound afterwards.
 */
package com.zero.xbzx.module.chat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.studygroup.model.chat.EvaluateInfo
import com.zero.xbzx.api.user.model.enums.GradeAndSubject
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.ext.isNotNull
import com.zero.xbzx.module.user.name.NameFormatter

/**
 * Description: 评价适配器
 */
class EvaluateAdapter(context: Context) : BaseAdapter<EvaluateInfo, EvaluateAdapter.ViewHolder>(context) {

    /**
     * Selects the header: 1 shows the record's subject name and 2 shows a fixed student-evaluation
     * label; any other value leaves the header text as the recycled row last had it.
     */
    var evaluateType: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = layoutInflater.inflate(R.layout.item_evaluate, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getData(position), position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val gradeView: TextView = itemView.findViewById(R.id.gradeTv)
        private val timeView: TextView = itemView.findViewById(R.id.timeTv)
        private val nameView: TextView = itemView.findViewById(R.id.nameTv)
        private val ratingView: RatingBar = itemView.findViewById(R.id.ratingBar)
        private val evaluateView: TextView = itemView.findViewById(R.id.evaluateTv)

        fun bind(info: EvaluateInfo, position: Int) {
            when (evaluateType) {
                1 -> gradeView.text = GradeAndSubject.getSubjectName(info.subject)
                2 -> gradeView.text = "学生评价"
            }

            timeView.text = DateUtils.format(info.createTime ?: 0L)
            // Name precedence: an anonymous flag wins over everything, then a non-blank nickname,
            // then fromUser passed through NameFormatter; a blank fromUser gives an empty name.
            if (info.anonymous.isNotNull() && info.anonymous!!) {
                nameView.text = "匿名"
            } else if (!info.nickname.isNullOrBlank()) {
                nameView.text = info.nickname
            } else if (info.fromUser.isNullOrBlank()) {
                nameView.text = ""
            } else {
                nameView.text = NameFormatter.getInstance().format(info.fromUser!!, 1)
            }
            ratingView.rating = info.star ?: 0f
            val content = StringBuilder()
            // Evaluation is preferred over remark, and the result is either null or non-blank, so
            // the empty and blank checks below give the same answer.
            val evaluate = when {
                !info.evaluation.isNullOrBlank() -> info.evaluation
                !info.remark.isNullOrBlank() -> info.remark
                else -> null
            }
            // Commas in features become spaces, and a newline is added only when text follows;
            // e.g. features "a,b" with evaluation "good" gives "a b\ngood".
            if (info.features.isNullOrEmpty()) {
                // 没有印象标签
            } else {
                // 有标签
                content.append(info.features!!.replace(",", " "))
                if (!evaluate.isNullOrEmpty()) {
                    content.append("\n")
                }
            }
            if (!evaluate.isNullOrBlank()) {
                content.append(evaluate)
            }

            // Both branches set visibility, so a recycled row that was hidden for an empty record
            // shows again when it is rebound with content.
            if (content.isNotBlank()) {
                evaluateView.visibility = View.VISIBLE
                evaluateView.text = content.toString()
            } else {
                // 无内容 隐藏控件
                evaluateView.visibility = View.GONE
            }
        }
    }
}
