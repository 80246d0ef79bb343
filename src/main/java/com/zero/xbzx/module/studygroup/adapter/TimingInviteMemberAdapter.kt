/*
 * Lists users who can be invited, showing avatar, nickname and an invite control whose label, icon
 * and color depend on isInvited. A click on the invite area hands the user and its adapter
 * position to inviteListener; the adapter never changes isInvited itself, so any new state shows
 * only after the data is updated and rebound.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.InviteUser
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.common.ImageLoader

/**
 * 显示先去邀请组员
 */
class TimingInviteMemberAdapter(context: Context) : BaseAdapter<InviteUser, TimingInviteMemberAdapter.ViewHolder>(context) {

    /**
     * Receives the clicked user and its adapter position, both read when the click happens.
     */
    var inviteListener: ((InviteUser, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(layoutInflater.inflate(R.layout.item_timing_invite_member, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.bind(getData(position), position)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val headIv: ImageView = itemView.findViewById(R.id.headIv)
        private val nameTv: TextView = itemView.findViewById(R.id.nameTv)
        private val inviteTv: TextView = itemView.findViewById(R.id.inviteTv)
        private val inviteIv: ImageView = itemView.findViewById(R.id.inviteIv)
        private val inviteLayout: LinearLayout = itemView.findViewById(R.id.inviteLayout)

        init {
            // The listener sits on the layout, not on inviteTv, so disabling inviteTv for invited
            // users does not stop the callback; callers receive clicks for already invited users
            // too.
            inviteLayout.setOnClickListener {
                inviteListener?.invoke(getData(adapterPosition), adapterPosition)
            }
        }

        fun bind(user: InviteUser, position: Int) {
            ImageLoader.load(user.avatar, headIv, R.drawable.ic_member_avatar_default)
            nameTv.text = user.nickname
            inviteTv.isEnabled = !user.isInvited
            // Both branches set text, icon visibility and color, so a recycled holder never keeps
            // the other state's look.
            if (user.isInvited) {
                inviteTv.text = "已邀请"
                inviteIv.visibility = View.INVISIBLE
                ViewUtils.setTextColorRes(inviteTv, R.color.text_done_gray)
            } else {
                inviteTv.text = "邀请"
                inviteIv.visibility = View.VISIBLE
                ViewUtils.setTextColorRes(inviteTv, R.color.invite_active_text)
            }
        }
    }
}
