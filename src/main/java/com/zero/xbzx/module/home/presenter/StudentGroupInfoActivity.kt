/*
 * Loads a study group through myGroupMoreById and shows its name and content, plus a button whose
 * label and action depend on whether the student has joined. `group` and `joined` are set only by
 * that load. Until it succeeds, a tap on joinTv calls join with the intent's studyId. A successful
 * join stores the group through saveJoinedGroup, opens the group chat and closes this page. Both
 * requests are kept in one CompositeDisposable that is cleared in onDestroy.
 */
package com.zero.xbzx.module.home.presenter

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zero.xbzx.R
import com.zero.xbzx.api.activity.activityapi.StudentActivityApi
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.studygroup.presenter.StudentGroupChatActivity
import com.zero.xbzx.ui.TitleBarLayout
import io.reactivex.disposables.CompositeDisposable

/** A study group's page (extra "studyId"): what it is about, and joining it (then its chat opens). */
class StudentGroupInfoActivity : PresenterActivity() {
    private val api by lazy { RetrofitHelper.create(StudentActivityApi::class.java) }
    private val disposables = CompositeDisposable()
    private var group: StudyGroup? = null
    private var joined = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_group_info)
        findViewById<TitleBarLayout>(R.id.titleView).leftIconView.setOnClickListener { finish() }
        val studyId = intent.getStringExtra("studyId") ?: ""
        val joinTv = findViewById<TextView>(R.id.joinTv)
        // If the student has joined but the load returned no studyGroup, `group` is null and the
        // tap does nothing.
        joinTv.setOnClickListener { if (joined) group?.let { openChat(it) } else join(studyId) }
        disposables.add(api.myGroupMoreById(studyId).schedulerTransform().subscribe({
            val more = it.result
            // A failed response or a missing result only shows a toast; the fields keep their
            // defaults, so the button still joins.
            if (!it.isSuccess || more == null) return@subscribe ToastUtils.show(it.message ?: "小组不存在")
            group = more.studyGroup
            joined = more.isJoin
            findViewById<TextView>(R.id.nameTv).text = more.studyGroup?.groupName
            // Content is shown first; the description is used only when content is null.
            findViewById<TextView>(R.id.contentTv).text = more.studyGroup?.content ?: more.studyGroup?.description
            joinTv.text = if (joined) "进入小组" else "加入小组"
        }, { ToastUtils.show("加载失败") }))
    }

    private fun join(studyId: String) {
        disposables.add(api.studentJoinGroupNew(studyId).schedulerTransform().subscribe({
            val joinedGroup = it.result
            // After a failed join the page stays open and nothing is stored.
            if (!it.isSuccess || joinedGroup == null) return@subscribe ToastUtils.show(it.message ?: "加入失败")
            saveJoinedGroup(joinedGroup)
            // The group is stored before the chat opens; finish() then removes this page, so going
            // back from the chat skips it.
            openChat(joinedGroup)
            finish()
        }, { ToastUtils.show("加入失败") }))
    }

    private fun openChat(group: StudyGroup) {
        startActivity(Intent(this, StudentGroupChatActivity::class.java)
            .putExtra(StudentGroupChatActivity.EXTRA_STUDY_GROUP, group)
            .putExtra("is_join_group", true))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Marks [group] joined now, stores it and tells the lists ("inform_group_update"). The group is stored before
         * the event is posted, so a receiver that reads the table already sees isJoin set to true.
         */
        fun saveJoinedGroup(group: StudyGroup) {
            group.isJoin = true
            group.updateTime = System.currentTimeMillis()
            // greenDAO's insertOrReplace overwrites a row with the same key, so a group stored
            // earlier is replaced by this joined copy.
            GreenDaoManager.getInstance().daoSession.studyGroupDao.insertOrReplace(group)
            EventBus.getInstance().post(BusEvent("inform_group_update"))
        }
    }
}
