/*
 * Renders each RecommendInfo as an in-progress activity card in a RecyclerView and reports row
 * taps through itemClickListener. For every bind, bindData first resets the shared views to
 * defaults. It then lets the `when` on info.type override the background, hint text, member strip,
 * count and content. Last, it swaps in a fresh attach-state listener, kept in the itemView tag, so
 * the status dot blinks whenever the row is on screen.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.chat.model.message.ImContentType
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.widget.FoldMemberLayout

class UnderWayTaskAdapter(context: Context) : BaseAdapter<RecommendInfo, UnderWayTaskAdapter.ViewHolder>(context) {
    /**
     * Set by the owner of the adapter; it receives the item at the holder's current adapter
     * position, not the position it was bound with.
     */
    var itemClickListener: ((RecommendInfo, Int) -> Unit)? = null
    val mode = 200
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getData(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_underway_task, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bgImage = itemView.findViewById<ImageView>(R.id.taskBgIv)
        private val hintText = itemView.findViewById<TextView>(R.id.taskHintTv)
        private val memberLayout = itemView.findViewById<FoldMemberLayout>(R.id.foldMemberView)
        private val memberCountText = itemView.findViewById<TextView>(R.id.memberCountTv)
        private val contentText = itemView.findViewById<TextView>(R.id.topicContentTv)
        private val dotView = itemView.findViewById<View>(R.id.dotView)
        /**
         * One animation per holder: the dot's alpha goes from 1 to 0 over 800 ms, reverses, and
         * repeats without end; both the attach listener and bindData start this same instance.
         */
        private val blinkAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 800
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }

        init {
            itemView.setOnClickListener {
                // adapterPosition is -1 while the holder has no valid position, and the size check
                // stops a click from reading past a list that shrank after binding.
                if (adapterPosition > -1 && adapterPosition < dataList.size) {
                    itemClickListener?.invoke(getData(adapterPosition), adapterPosition)
                }
            }

        }

        fun bindData(info: RecommendInfo, position: Int) {
            // Avatars are pushed only when present, so with none the layout keeps the URLs of
            // whatever item this recycled holder showed before; the type branches hide it in that
            // case.
            if (!info.avatars.isNullOrEmpty()) {
                memberLayout.setMemberUrls(info.avatars)
            }
            // These defaults are reset before the type switch because holders are recycled; each
            // branch then overrides only what differs for its type.
            hintText.isSelected = true
            contentText.isVisible = false
            memberCountText.isVisible = true
            memberCountText.text = "${info.userCount.toString()}人"
            dotView.isVisible = true
            // Stops any blink left over from the previous binding; it is restarted at the end only
            // if the dot is still shown.
            dotView.clearAnimation()
            // A type matching no branch keeps the background and hint text of the previous
            // binding, on top of the defaults set above.
            when (info.type) {
                ImContentType.TaskSign.code() -> {
                    bgImage.setBackgroundResource(R.drawable.bg_underway_zuoye)
                    hintText.text = "正在进行每日作业清零"
                    memberLayout.isVisible = true
                    // With no avatars the card trades the member strip and count for the content
                    // text, and shows nothing there when the content is blank.
                    if (info.avatars.isNullOrEmpty()) {
                        memberLayout.isVisible = false
                        memberCountText.isVisible = false
                        if (!info.content.isNullOrBlank()) {
                            contentText.isVisible = true
                            contentText.text = info.content
                        } else {
                            contentText.isVisible = false
                        }
                    }
                }
                ImContentType.TimeStudy.code() -> {
                    memberLayout.isVisible = !info.avatars.isNullOrEmpty()
                    if (mode == 200) {
                        bgImage.setBackgroundResource(R.drawable.bg_underway_yanling)
                        hintText.text = "正在学习"
                    } else {
                        bgImage.setBackgroundResource(R.drawable.bg_underway_beinian)
                        hintText.text = "正在学习"
                    }
                }
                ImContentType.TaskQuery.code() -> {//批改作业
                    bgImage.setBackgroundResource(R.drawable.bg_underway_piigaizuoye)
                    hintText.text = "批改作业"
                    // Here userCount counts remaining slots; for example, 3 becomes "剩余3个名额"
                    // instead of the default "3人".
                    memberCountText.text = "剩余${info.userCount}个名额"
                    memberLayout.isVisible = false
                }
                ImContentType.TalkMessage.code() -> {
                    dotView.isVisible = false
                    bgImage.setBackgroundResource(R.drawable.bg_underway_taolun)
                    hintText.text = "大家正在讨论"
                    memberLayout.isVisible = false
                    contentText.isVisible = true
                    contentText.text = info.content
                    memberCountText.isVisible = false
                }
                ImContentType.SignIn.code() -> {//打卡
                    bgImage.setBackgroundResource(R.drawable.bg_underway_dakai)
                    hintText.text = "打卡"
                    contentText.isVisible = true
                    contentText.text = info.content
                    memberCountText.isVisible = false
                    memberLayout.isVisible = false
                }
            }
            // The tag holds the listener from the previous bind so it can be removed; without
            // this, every rebind would stack another listener on the same view.
            itemView.run {
                if (tag != null) {
                    // The cast relies on the tag holding nothing but a listener set here.
                    removeOnAttachStateChangeListener(getTag() as View.OnAttachStateChangeListener)
                }
                val listener = object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // isShown also requires every ancestor to be visible, so a dot hidden by
                        // its branch (TalkMessage) never starts blinking.
                        if (dotView.isShown) {
                            dotView.startAnimation(blinkAnimation)
                        }
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                    }

                }
                addOnAttachStateChangeListener(listener)
                tag = listener
                // A row that is already attached gets no attach callback, so the blink must start
                // here.
                if (isAttachedToWindow && dotView.isShown) {
                    dotView.startAnimation(blinkAnimation)
                }
            }
        }
    }
}
