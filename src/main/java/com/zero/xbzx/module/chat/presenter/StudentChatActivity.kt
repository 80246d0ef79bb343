package com.zero.xbzx.module.chat.presenter

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.enums.StudentStatus
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.base.ViewDelegate
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.greendao.gen.AoMessageDao

/** The thread of one question (extra "groupInfo", an [AoGroup]): its title, subject, state and stored messages. */
class StudentChatActivity : BaseActivity<ViewDelegate, DataBinder<*, *>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val group = intent.getSerializableExtra("groupInfo") as? AoGroup
        if (group == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_student_chat)
        findViewById<TextView>(R.id.chatTitleTv).text = group.groupName ?: group.description
        val state = StudentStatus.values().firstOrNull { it.status == group.status }?.name ?: ""
        findViewById<TextView>(R.id.chatInfoTv).text = listOfNotNull(group.subjectvalue, state).joinToString(" · ")
        val messages = GreenDaoManager.getInstance().daoSession.aoMessageDao.queryBuilder()
            .where(AoMessageDao.Properties.GroupId.eq(group.groupId))
            .orderAsc(AoMessageDao.Properties.CreateTime).list()
        findViewById<ListView>(R.id.chatMessageList).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, messages.map { it.content ?: "" })
    }
}
