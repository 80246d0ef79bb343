/*
 * Shows a mixed feed of topics, timed-study recommendations and study groups in one RecyclerView,
 * choosing a row layout from the runtime type of each item. getItemViewType maps the item's class
 * to a view-type code, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder hands the item to that holder's bind. Each holder type fills its own views, and
 * each re-checks the item's type with `is`, so an item of the wrong class leaves the row's views
 * as they were. Row taps go to itemClickListener, and the join button on group rows goes to
 * joinClickListener. Both listeners are shared adapter state read at click time.
 */
package com.zero.xbzx.module.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.api.chat.model.message.ImContentType
import com.zero.xbzx.api.task.Topic
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.download.NumberFormatter

class TogetherStudyAdapter(context: Context) : BaseAdapter<Any, TogetherStudyAdapter.ViewHolder>(context) {
    private val topicViewType = 1 //话题
    private val studyGroupViewType = 2//小组
    private val timingViewType = 3//计时学习

    /**
     * Both callbacks receive the item and position looked up when the click happens. While they
     * are null, clicks do nothing.
     */
    var itemClickListener: ((data: Any, pos: Int) -> Unit)? = null
    var joinClickListener: ((data: Any, pos: Int) -> Unit)? = null

    /**
     * View types 1 and 3 get their own layouts. Every other code, including 2, falls through to
     * the study-group layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == topicViewType) {
            val v = layoutInflater.inflate(R.layout.item_together_study_topic, parent, false)
            TopicViewHolder(v)
        } else if (viewType == timingViewType) {
            val v = layoutInflater.inflate(R.layout.item_together_study_timing, parent, false)
            TimingViewHolder(v)
        } else {
            val v = layoutInflater.inflate(R.layout.item_together_study_group, parent, false)
            StudyGroupViewHolder(v)
        }
    }

    /**
     * The current layout params are wrapped in a MarginLayoutParams copy before binding, so the
     * item view always ends up with margin-capable params.
     */
    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val layoutParams = holder.itemView.layoutParams
        val margin = ViewGroup.MarginLayoutParams(layoutParams)
        holder.itemView.layoutParams = margin
        val data = getData(i)
        holder.bind(data, i)
    }

    /**
     * The item's class decides the row type: Topic maps to 1, RecommendInfo to 3, and StudyGroup
     * or any other class to 2.
     */
    override fun getItemViewType(position: Int): Int {
        val data = getData(position)
        return when (data) {
            is Topic -> topicViewType
            is RecommendInfo -> timingViewType
            is StudyGroup -> studyGroupViewType
            else -> studyGroupViewType
        }
    }

    /**
     * Common base holder, so the adapter can call bind without knowing which of the three row
     * kinds it holds.
     */
    abstract inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(data: Any, position: Int)
    }

    inner class TimingViewHolder(itemView: View) : ViewHolder(itemView) {
        private val lineView: View = itemView.findViewById(R.id.vv_line)
        private val exchangeTimeTv: TextView = itemView.findViewById(R.id.tv_exchange_time)
        private val voucherAmountTv: TextView = itemView.findViewById(R.id.tv_voucher_amount)
        private val timingHeadIv: ImageView = itemView.findViewById(R.id.timingHeadTv)
        private val groupTypeTv: TextView = itemView.findViewById(R.id.timingGroupTypeTv)
        private val iconIv: ImageView = itemView.findViewById(R.id.iconIv)

        init {
            exchangeTimeTv.isSelected = true // 设置跑马灯 开始滚动
            itemView.setOnClickListener {
                // adapterPosition is read inside the click, not captured at bind time, so the
                // callback gets the row's current position after inserts or moves.
                itemClickListener?.invoke(getData(adapterPosition), adapterPosition)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(data: Any, position: Int) {
            // The RecommendInfo type code picks the label, icon, text and whether the blinking
            // line is shown. Every branch sets exchangeTimeTv and the line's visibility, so no
            // value from a recycled row stays in those views.
            if (data is RecommendInfo) {
                val item = data
                voucherAmountTv.isSelected = true //主要目的是让他开启跑马灯效果
                voucherAmountTv.text = item.groupName
                ImageLoader.load(item.groupAvatar, timingHeadIv, R.mipmap.bg_student_avator_default)


                // In the branches that set no icon, it is cleared with a null drawable so a
                // recycled row's icon is not left behind.
                if (item.type == ImContentType.TalkMessage.code()) {
                    exchangeTimeTv.text = item.content
                    lineView.visibility = View.GONE
                    groupTypeTv.text = ""
                    iconIv.setImageDrawable(null)
                } else if (item.type == ImContentType.TimeStudy.code()) {
                    //计时学习
                    iconIv.setImageResource(R.mipmap.together_timming_ic)
                    lineView.visibility = View.VISIBLE
                    lineView.clearAnimation()
                    groupTypeTv.text = "计时学习"
                    exchangeTimeTv.text = item.userCount.toString() + "人正在学习"
                    val onAttachStateChangeListener: View.OnAttachStateChangeListener
                    // The listener added on the previous bind is kept in itemView.tag and removed
                    // here, so rebinding the same holder never stacks several attach listeners.
                    if (itemView.tag != null) {
                        itemView.removeOnAttachStateChangeListener(itemView.tag as View.OnAttachStateChangeListener)
                    }
                    onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(view: View) {
                            lineView.startAnimation(animation)
                        }

                        override fun onViewDetachedFromWindow(view: View) {
                        }
                    }
                    // Each time the row attaches to the window, the line starts the holder's
                    // blinking animation again, because it was cleared above and a detached view's
                    // animation does not keep running on screen.
                    itemView.addOnAttachStateChangeListener(onAttachStateChangeListener)
                    itemView.tag = onAttachStateChangeListener
                } else if (item.type == ImContentType.TaskSign.code()) {
                    // A userCount of 0 shows the item's content instead. For example, count 12
                    // shows "12人已经参与", and count 0 shows the content text.
                    if (item.userCount != 0) {
                        exchangeTimeTv.text = item.userCount.toString() + "人已经参与"
                    } else {
                        exchangeTimeTv.text = item.content
                    }
                    lineView.visibility = View.GONE
                    groupTypeTv.text = "作业清零"
                    iconIv.setImageDrawable(null)
                } else if (item.type == ImContentType.SignIn.code()) {
                    exchangeTimeTv.text = item.content
                    lineView.visibility = View.GONE
                    groupTypeTv.text = "自律打卡"
                    iconIv.setImageResource(R.mipmap.announce_clock_ic)
                } else if (item.type == ImContentType.TaskQuery.code()) {
                    // userCount is read here as the number of remaining places. For example, 3
                    // gives "还剩3个名额".
                    exchangeTimeTv.text = "还剩" + item.userCount + "个名额"
                    lineView.visibility = View.GONE
                    groupTypeTv.text = "作业助批"
                    iconIv.setImageResource(R.mipmap.together_speed_ic)
                } else {
                    // An unknown type code is shown in the text itself. groupTypeTv and the icon
                    // are not reset here, so they keep whatever a previous bind set.
                    exchangeTimeTv.text = "未匹配到类型：" + item.type
                    lineView.visibility = View.GONE
                }
                // The range 0..4 runs five times, so five spaces are added to whatever text the
                // branch chose. For example, "3人正在学习" becomes "3人正在学习     ".
                var exception = exchangeTimeTv.text.toString()
                for (i in 0..4) {
                    exception += " "
                }
                exchangeTimeTv.text = exception
            }
        }

        /**
         * Alpha goes from 1 to 0 in 800 ms, then reverses, so one full fade-out-and-back cycle
         * takes 1600 ms and repeats without end. Each holder owns its own instance.
         */
        private val animation: Animation =
            //这里参数  fromeAlpha 开始不透明度 ,toAlpha--透明度
            AlphaAnimation(1f, 0f).apply {
                duration = 800//动画时长
                interpolator = LinearInterpolator()//匀速运行
                repeatCount = Animation.INFINITE//动画次数 无限
                repeatMode = Animation.REVERSE
            }
    }

    /**
     * Topic row: the author avatar, the content shown as a tag, and a formatted view count.
     */
    inner class TopicViewHolder(itemView: View) : ViewHolder(itemView) {
        private val headIv: ImageView = itemView.findViewById(R.id.topicHeadIv)
        private val contentTv: TextView = itemView.findViewById(R.id.topicContentTv)
        private val browseNumTv: TextView = itemView.findViewById(R.id.topicBrowseNumTv)

        init {
            itemView.setOnClickListener {
                itemClickListener?.invoke(getData(adapterPosition), adapterPosition)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(data: Any, position: Int) {
            if (data is Topic) {
                val item = data
                ImageLoader.load(item.avatar, headIv, R.mipmap.bg_student_avator_default)
                // A "# " prefix marks the content as a topic, for example "# 期末复习".
                contentTv.text = "# " + item.content
                // NumberFormatter.formatCount shapes the raw view count before the suffix "次浏览" is
                // added.
                browseNumTv.text = NumberFormatter.formatCount(item.viewsCount) + "次浏览"
            }
        }
    }

    /**
     * Group row: type badge, avatar, name, description, official or favourite tag, member count
     * and a join button whose look follows the membership state.
     */
    inner class StudyGroupViewHolder(itemView: View) : ViewHolder(itemView) {
        private val groupTypeTv: TextView = itemView.findViewById(R.id.groupTypeTv)
        private val groupTypeIv: ImageView = itemView.findViewById(R.id.groupTypeIv)
        private val groupTypeTagTv: TextView = itemView.findViewById(R.id.groupTypeTagTv)
        private val groupHeadIv: ImageView = itemView.findViewById(R.id.groupHeadTv)
        private val groupNameTv: TextView = itemView.findViewById(R.id.groupNameTv)
        private val groupMemberNumTv: TextView = itemView.findViewById(R.id.groupMemberNumTv)
        private val officialTagTv: TextView = itemView.findViewById(R.id.officialTagTv)
        private val groupNoticeTv: TextView = itemView.findViewById(R.id.groupNoticeTv)
        private val joinGroupTv: TextView = itemView.findViewById(R.id.joinGroupTv)
        private val itemLayout: ConstraintLayout = itemView.findViewById(R.id.itemLayout)
        /**
         * The layout's own background is captured once, before any bind, so a row recycled from a
         * coloured item can be put back to it.
         */
        private val defaultItemBackground = itemLayout.background

        init {
            itemView.setOnClickListener {
                itemClickListener?.invoke(getData(adapterPosition), adapterPosition)
            }
            // The join button has its own listener, separate from the row tap, and reports the
            // same item and current position.
            joinGroupTv?.setOnClickListener {
                joinClickListener?.invoke(getData(adapterPosition), adapterPosition)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(data: Any, position: Int) {
            if (data is StudyGroup) {
                val item = data
                // A value of 0 means the background is not set. The row then goes back to the
                // layout's own background.
                if (item.itemBackgroundColor != 0) {
                    itemLayout.setBackgroundColor(item.itemBackgroundColor) //设置条目背景
                } else {
                    itemLayout.background = defaultItemBackground
                }

                // groupTypeTv
                groupTypeIv.visibility = View.VISIBLE
                // Type 0 is labelled 萌新 and type 200 作业, while 100 and 300 share the 自律 label. Any
                // other type hides the label, the tag and the badge image, which is why the badge
                // is set visible again before this check.
                if (item.type == 0) {
                    groupTypeTv.text = "萌新"
                    groupTypeTv.visibility = View.VISIBLE
                    groupTypeTagTv.visibility = View.VISIBLE
                    groupTypeTagTv.text = "一起萌新"
                    groupTypeIv.setImageResource(R.mipmap.group_type_mengxin_bg)
                } else if (item.type == 200) {
                    groupTypeTv.text = "作业"
                    groupTypeTv.visibility = View.VISIBLE
                    groupTypeTagTv.visibility = View.VISIBLE
                    groupTypeTagTv.text = "一起作业"
                    groupTypeIv.setImageResource(R.mipmap.group_type_zuoye_bg)
                } else if (item.type == 100 || item.type == 300) {
                    groupTypeTv.text = "自律"
                    groupTypeTv.visibility = View.VISIBLE
                    groupTypeTagTv.visibility = View.VISIBLE
                    groupTypeTagTv.text = "一起自律"
                    groupTypeIv.setImageResource(R.mipmap.group_type_zilv_bg)
                } else {
                    groupTypeTv.visibility = View.GONE
                    groupTypeTagTv.visibility = View.GONE
                    groupTypeIv.visibility = View.GONE
                }

                // groupHeadIv
                ImageLoader.load(item.avatar, groupHeadIv, R.mipmap.bg_student_avator_default)

                // groupNameTv
                groupNameTv.text = item.groupName ?: ""

                //groupNoticeTv
                groupNoticeTv.text = item.description ?: "此小组没有介绍~"

                //officialTagTv
                if (item.type == 0) {
                    // Type 0 takes priority, so a type-0 group marked isFavor still shows "官方".
                    // For other types, isFavor decides between the favourite tag and no tag.
                    officialTagTv.visibility = View.VISIBLE
                    officialTagTv.text = "官方"
                } else if (item.isFavor) {
                    officialTagTv.text = "喜欢的老师"
                    officialTagTv.visibility = View.VISIBLE
                } else {
                    officialTagTv.visibility = View.GONE
                }

                //groupMemberNumTv
                groupMemberNumTv.text = NumberFormatter.formatCount(item.total) + "人"


                //joinGroupTv
                if (item.isJoin) {
                    // Joined groups get grey text on a transparent background, and others get the
                    // accent text colour and a button shape. Text, colour and background are all
                    // set in both branches, so a recycled row cannot mix the two states.
                    joinGroupTv.text = "已加入"
                    joinGroupTv.setTextColor(App.instance().context.resources.getColor(R.color.color_9B9B9B))
                    joinGroupTv.setBackgroundResource(R.color.transparent_bg)
                } else {
                    joinGroupTv.text = "加入"
                    joinGroupTv.setTextColor(App.instance().context.resources.getColor(R.color.color_3A87FF))
                    joinGroupTv.setBackgroundResource(R.drawable.btn_white_shape_4_bg)
                }
            }
        }
    }
}
