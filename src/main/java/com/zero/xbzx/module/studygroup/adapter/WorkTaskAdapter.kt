/*
 * Shows a RemarksGroup homework submission for each RecyclerView row. The row has a date header,
 * the upload time, the subject, a status label, the description, up to three rounded thumbnails, a
 * comment count and the like state. The date header compares each item with the one before it, so
 * headers group correctly only when the list is ordered by date. A tap on a row goes through
 * DetailClickListener, which opens WorkCorrectionDetailActivity with the item's id, nickname and a
 * flag that tells whether the logged-in user owns it.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.RemarksGroup
import com.zero.xbzx.api.workcard.model.enums.RemarksStatus
import com.zero.xbzx.api.workcard.model.enums.Subjects
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.presenter.WorkCorrectionDetailActivity
import com.zero.xbzx.ui.chatview.Constants
import com.zero.xbzx.widget.RoundCorners as CornerTransformation

class WorkTaskAdapter(context: Context) : BaseAdapter<RemarksGroup, WorkTaskAdapter.ViewHolder>(context) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_work_task, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val timeText = itemView.findViewById<TextView>(R.id.timeTv)
        private val createTimeText = itemView.findViewById<TextView>(R.id.createTimeTv)
        private val studyTimeText = itemView.findViewById<TextView>(R.id.timeStudyTimeTv)
        private val stateText = itemView.findViewById<TextView>(R.id.stateTv)
        private val descText = itemView.findViewById<TextView>(R.id.workDescTv)
        private val imageLayout = itemView.findViewById<LinearLayout>(R.id.workImgLayout)
        private val image1 = itemView.findViewById<ImageView>(R.id.work1Iv)
        private val image2 = itemView.findViewById<ImageView>(R.id.work2Iv)
        private val image3 = itemView.findViewById<ImageView>(R.id.work3Iv)
        private val commentIcon = itemView.findViewById<ImageView>(R.id.iv_comment_show)
        private val commentCountText = itemView.findViewById<TextView>(R.id.commentCountTv)
        private val favourIcon = itemView.findViewById<ImageView>(R.id.group_work_total)
        private val favourText = itemView.findViewById<TextView>(R.id.tv_favour)

        @SuppressLint("SetTextI18n")
        fun bindData(model: RemarksGroup, position: Int) {
            timeText.text = DateUtils.formatDate(model.createTime)
            var preTime = 0L
            if (position > 0) {
                // The previous item's creation time lets the header appear only at the first row
                // of each formatted date.
                preTime = getData(position - 1).createTime
            }
            // Two consecutive items on the same formatted date: the second hides its header. When
            // position is 0 the check stops early, so preTime's 0 default is never formatted
            // there.
            timeText.isVisible = position == 0 || DateUtils.formatDate(preTime) != timeText.text.toString()
            createTimeText.text = """上传时间：${DateUtils.format(model.createTime)}"""
            var subjectValue = model.subjectvalue
            // The first three characters are dropped before the subject lookup; a value shorter
            // than three characters makes substring throw.
            subjectValue = subjectValue.substring(3)
            studyTimeText.text = Subjects.getSubject(subjectValue).name
            updateState(model)
            descText.text = model.description ?: ""
            // A new listener is made on every bind and captures this model, so a tap always opens
            // the item currently shown.
            itemView.setOnClickListener(DetailClickListener(model))
            if (!model.imageUrls.isNullOrEmpty()) {
                imageLayout.isVisible = true
                // A 3 dp corner radius is converted to pixels; the first thumbnail always loads
                // when the URL list is non-empty.
                ImageLoader.loadRounded(model.imageUrls[0], image1, IntentUtils.dpToPx(image1.context, 3f).toInt(), CornerTransformation.CornerType.ALL)
                // Size 1 hides the other two views and size 2 hides only the third. Three or more
                // shows exactly three, and later URLs are ignored.
                when (model.imageUrls.size) {
                    1 -> {
                        image2.isVisible = false
                        image3.isVisible = false
                    }
                    2 -> {
                        image3.isVisible = false
                        image2.isVisible = true
                        ImageLoader.loadRounded(model.imageUrls[1], image2, IntentUtils.dpToPx(image1.context, 3f).toInt(), CornerTransformation.CornerType.ALL)
                    }
                    else -> {
                        image2.isVisible = true
                        ImageLoader.loadRounded(model.imageUrls[1], image2, IntentUtils.dpToPx(image1.context, 3f).toInt(), CornerTransformation.CornerType.ALL)
                        image3.isVisible = true
                        ImageLoader.loadRounded(model.imageUrls[2], image3, IntentUtils.dpToPx(image1.context, 3f).toInt(), CornerTransformation.CornerType.ALL)
                    }
                }
            } else {
                // 没有图片 隐藏图片列表
                imageLayout.isVisible = false
            }
            // The count is the size of the comments list; the icon and the number are hidden
            // together when it is null or empty.
            if (!model.comments.isNullOrEmpty()) {
                commentIcon.isVisible = true
                commentCountText.isVisible = true
                commentCountText.text = model.comments.size.toString()
            } else {
                commentIcon.isVisible = false
                commentCountText.isVisible = false
            }
            favourText.text  = model.favour.toString()
            // Both branches set the selection and color so that a recycled row never keeps the
            // like state of its previous item.
            if (model.isFavour){
                favourIcon.isSelected = true
                ViewUtils.setTextColorRes(favourText,R.color.app_color)
            }else{
                favourIcon.isSelected = false
                ViewUtils.setTextColorRes(favourText,R.color.text_dark)
            }
        }

        @SuppressLint("SetTextI18n")
        private fun updateState(group: RemarksGroup) {
            // Each RemarksStatus status is converted to Int and compared; a status matching no
            // branch keeps the text and color of the previous binding.
            when (group.status) {
                RemarksStatus.批阅中.status.toInt() -> {
                    stateText.text = "批改中"
                    stateText.setTextColor(Color.parseColor("#2382FF"))
                }
                // Two statuses share one label and color here, as they also do in the last two
                // branches.
                RemarksStatus.作业疑问.status.toInt(), RemarksStatus.待批阅.status.toInt() -> {
                    stateText.text = "待批改"
                    stateText.setTextColor(Color.parseColor("#2382FF"))
                }
                RemarksStatus.申请退款.status.toInt() -> {
                    stateText.text = "退款申请中"
                    stateText.setTextColor(Color.parseColor("#FF9E1D"))
                }
                RemarksStatus.已退款.status.toInt() -> {
                    stateText.text = "已退款"
                    stateText.setTextColor(Color.parseColor("#000000"))
                }
                RemarksStatus.驳回退款.status.toInt() -> {
                    stateText.text = "驳回退款"
                    stateText.setTextColor(Color.parseColor("#000000"))
                }
                RemarksStatus.提交修正.status.toInt(), RemarksStatus.已提交批阅.status.toInt() -> {
                    stateText.text = "已批改"
                    stateText.setTextColor(Color.parseColor("#67CC49"))
                }
                RemarksStatus.完成.status.toInt(), RemarksStatus.超时完成.status.toInt() -> {
                    stateText.text = "已完成"
                    stateText.setTextColor(Color.parseColor("#C4C4C4"))
                }
            }
        }
    }

    /**
     * A nested class rather than inner, so it keeps only the model and no reference to the adapter
     * or holder.
     */
    private class DetailClickListener(private val model: RemarksGroup) : View.OnClickListener {
        override fun onClick(v: View) {
            // Built on the application context, which is why FLAG_ACTIVITY_NEW_TASK is set below:
            // Android requires that flag when an Activity is started from a non-Activity context.
            val intent = Intent(App.instance().context, WorkCorrectionDetailActivity::class.java)
            intent.putExtra("targetId", model.id)
            intent.putExtra("userName", model.nickname)
            // The flag is true only when the item's username equals the one stored in UserPrefs
            // for the current user.
            if (model.username == UserPrefs.getUsername()) {
                intent.putExtra(Constants.WORK_USER_NAME_RESULT, true)
            } else {
                intent.putExtra(Constants.WORK_USER_NAME_RESULT, false)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            App.instance().context.startActivity(intent)
        }
    }
}
