/*
 * Shows one question and its locally stored messages, then keeps the rating and star-thanks bar in
 * step with the latest AoGroup. The group field is replaced in onCreate, by the rating result
 * event and by the star dialog's callback, and each replacement is followed by showActions.
 */
package com.zero.xbzx.module.chat.presenter

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.enums.PayWay
import com.zero.xbzx.api.chat.model.enums.StudentStatus
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.base.ViewDelegate
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.firstgift.FirstGiftDialog
import com.zero.xbzx.greendao.gen.AoMessageDao
import com.zero.xbzx.module.evaluation.CommentDialog
import com.zero.xbzx.module.money.dialog.BuyStarDialog

/**
 * The thread of one question (extra "groupInfo", an [AoGroup]): its title, subject, state and stored messages.
 * A finished question (status >= 100) offers the rating and the red/blue star thanks, and the first gift is
 * offered once, for a finished question whose gift was not taken.
 */
class StudentChatActivity : BaseActivity<ViewDelegate, DataBinder<*, *>>() {
    /**
     * Set in onCreate before anything reads it.
     */
    private lateinit var group: AoGroup

    private val evaluationListener = object : EventListener {
        override fun getEventName(): String = "evalua_result_event"

        override fun onEvent(event: BusEvent) {
            // Events whose first parameter is not an AoGroup, or that belong to another question,
            // are ignored.
            val rated = event.params.firstOrNull() as? AoGroup ?: return
            if (rated.groupId == group.groupId) {
                group = rated
                showActions()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a group the screen closes before any view or listener is set up.
        val group = intent.getSerializableExtra("groupInfo") as? AoGroup
        if (group == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_student_chat)
        // A null groupName falls back to the description.
        findViewById<TextView>(R.id.chatTitleTv).text = group.groupName ?: group.description
        // A status with no StudentStatus match gives an empty state name.
        val state = StudentStatus.values().firstOrNull { it.status == group.status }?.name ?: ""
        findViewById<TextView>(R.id.chatInfoTv).text = listOfNotNull(group.subjectvalue, state).joinToString(" · ")
        // Read synchronously from the local message table, oldest first by CreateTime; a null
        // content shows as an empty row.
        val messages = GreenDaoManager.getInstance().daoSession.aoMessageDao.queryBuilder()
            .where(AoMessageDao.Properties.GroupId.eq(group.groupId))
            .orderAsc(AoMessageDao.Properties.CreateTime).list()
        findViewById<ListView>(R.id.chatMessageList).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, messages.map { it.content ?: "" })
        // Assigned before showActions runs and before the listener is registered, since both read
        // this lateinit field.
        this.group = group
        showActions()
        // Reads this.group at click time, so the dialog gets the group as last updated.
        findViewById<View>(R.id.chatCommentTv).setOnClickListener { CommentDialog(this, this.group, true).show() }
        findViewById<View>(R.id.chatRedStarTv).setOnClickListener { thank(PayWay.红星.type) }
        findViewById<View>(R.id.chatBlueStarTv).setOnClickListener { thank(PayWay.蓝星.type) }
        EventBus.getInstance().register(evaluationListener)
        // All three are needed: a finished question, no present card on it, and the stored flag
        // not yet set; create may give null, and then nothing is shown.
        if (group.status >= 100 && !group.presentCard && !CommonConfigStore.getBoolean("is_showed_first_gif_dialog", false)) {
            FirstGiftDialog.create()?.let { it.group = group; it.show() }
        }
    }

    override fun onDestroy() {
        EventBus.getInstance().unregister(evaluationListener)
        super.onDestroy()
    }

    private fun thank(starType: Int) {
        val dialog = BuyStarDialog(this)
        dialog.setGroup(group)
        dialog.setStarType(starType)
        // The group the dialog hands back replaces the field, and the bar is redrawn from it.
        dialog.callback = { group = it; showActions() }
        dialog.show()
    }

    /** Rating and thanks for a finished question; the thanks once only. */
    private fun showActions() {
        findViewById<View>(R.id.chatActionLayout).visibility = if (group.status >= 100) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.chatCommentTv).text = if (group.scomment == 1) "查看评价" else "评价老师"
        // Any non-zero starType hides both star buttons together.
        val thanked = if (group.starType != 0) View.GONE else View.VISIBLE
        findViewById<View>(R.id.chatRedStarTv).visibility = thanked
        findViewById<View>(R.id.chatBlueStarTv).visibility = thanked
    }
}
