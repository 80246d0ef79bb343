/*
 * Builds the home screen of one joined study group from the StudyGroup extra: its title,
 * description, entry buttons and the chat history read from the local GreenDao database. Each
 * button starts another screen with the group's studyId under "id"; the group dialog screen also
 * gets a modeType number chosen by the button. Which of the two challenge screens opens depends on
 * StudentPrefs values read at tap time. group.type decides whether the homework-correction and
 * promise entries are visible.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zero.xbzx.R
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.ext.startActivity
import com.zero.xbzx.greendao.gen.StudyGroupChatMessageDao
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.studygroup.StudentCommonDialogActivity
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.ui.chatview.Constants

/**
 * A joined study group (extra [EXTRA_STUDY_GROUP]): its messages kept on the device and the ways into
 * its check-in tasks, timing rooms, topic and homework tasks and the new-student challenge.
 */
class StudentGroupChatActivity : PresenterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_group_chat)
        // A missing extra, or one of another type, makes the safe cast null, so the screen
        // finishes and onCreate returns before any view is bound.
        val group = intent.getSerializableExtra(EXTRA_STUDY_GROUP) as? StudyGroup ?: return finish()
        val studyId = group.studyId
        findViewById<TitleBarLayout>(R.id.titleView).apply {
            centerTitleView.text = group.groupName
            leftIconView.setOnClickListener { finish() }
        }
        // The description is shown only when content is null.
        findViewById<TextView>(R.id.contentTv).text = group.content ?: group.description
        findViewById<TextView>(R.id.clockTaskTv).setOnClickListener {
            startActivity<StudentCommonDialogActivity>("id" to studyId, "modeType" to 1)
        }
        findViewById<TextView>(R.id.timingTv).setOnClickListener { startActivity<GroupTimingListActivity>("id" to studyId) }
        findViewById<TextView>(R.id.myClockTv).setOnClickListener {
            startActivity<ClockTaskRecordActivity>("id" to studyId, "group_type" to group.type)
        }
        findViewById<TextView>(R.id.myTimingTv).setOnClickListener { startActivity<TimingTaskListActivity>("id" to studyId) }
        // Three buttons open the same dialog screen and differ only in the modeType 2, 3 or 4 they
        // pass.
        for ((id, mode) in listOf(R.id.topicTaskTv to 2, R.id.clearWorkTaskTv to 3, R.id.workChangeTv to 4)) {
            findViewById<TextView>(id).setOnClickListener { startActivity<StudentCommonDialogActivity>("id" to studyId, "modeType" to mode) }
        }
        findViewById<TextView>(R.id.clearWorkTv).setOnClickListener { startActivity<ClearWorkActivity>("id" to studyId) }
        findViewById<TextView>(R.id.challengeTv).setOnClickListener {
            // once the stored challenge status says the student joined, the entry opens the progress
            if (StudentPrefs.getStartNewChallenge() == 1 || StudentPrefs.getHomeMessageNewChallenge() > 0) {
                startActivity<WelcomeChallengeActivity>("id" to studyId)
            } else {
                startActivity<StartWelcomeChallengeActivity>("id" to studyId)
            }
        }
        // homework correction is the homework (200) groups' task; the promise poster is the overtake (300) plan's
        findViewById<TextView>(R.id.workChangeTv).visibility = if (group.type == 200) View.VISIBLE else View.GONE
        // The click handler is set whatever the type; it can only be reached when type 300 makes
        // the view visible.
        findViewById<TextView>(R.id.promiseTv).apply {
            visibility = if (group.type == 300) View.VISIBLE else View.GONE
            // The whole group is passed under Constants.GROUP_STUDY and its avatar under qrUrl.
            setOnClickListener { startActivity<SharePromiseActivity>(Constants.GROUP_STUDY to group, "qrUrl" to group.avatar) }
        }
        // greenDAO's list() runs the query at once on the main thread and returns this group's
        // messages oldest first by CreateTime.
        val messages = GreenDaoManager.getInstance().daoSession.studyGroupChatMessageDao.queryBuilder()
            .where(StudyGroupChatMessageDao.Properties.StudyId.eq(studyId))
            .orderAsc(StudyGroupChatMessageDao.Properties.CreateTime).list()
        // Writes one line per message as nickname, full-width colon, content; with no messages the
        // text stays empty.
        findViewById<TextView>(R.id.messagesTv).text = messages.joinToString("\n") { "${it.nickname}：${it.content}" }
    }

    companion object {
        /**
         * Key under which the StudyGroup is passed in.
         */
        const val EXTRA_STUDY_GROUP = "study_group"
        /** false when not opened from the group's info page. */
        const val EXTRA_FLAG = "is_from_info"
    }
}
