/*
 * Fills two detail texts from a notification or a study group passed as intent extras, and the
 * button opens a course by its id or the main screen. The button prefers the notification's id
 * over the group's task id. Pausing stores a knowledge code of 2 in preferences.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zero.hyzx.student.R
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.api.user.model.SystemNotify
import com.zero.xbzx.common.statistics.EventTracker2
import com.zero.xbzx.download.ImmersiveUtils
import com.zero.xbzx.download.StatusBarHelper
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.course.presenter.CourseDetailActivity
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs

class MessageKnowledgeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersiveUtils.hideNavigationBar(this)
        StatusBarHelper.setStatusBarMode(this, false)
        setContentView(R.layout.activity_message_knowledge)
        // Both casts are nullable, so a missing extra gives null and the matching block below is
        // skipped.
        val data = intent.getSerializableExtra("student_knowledge_info") as SystemNotify?
        val dataGroup = intent.getSerializableExtra("student_knowledge_group") as StudyGroup?

        data?.run {
            findViewById<TextView>(R.id.tv_detail1).text = remark
            findViewById<TextView>(R.id.tv_detail2).text = remark2
        }

        // This block runs after the notification block, so when both extras are present the
        // group's text replaces the notification's on screen.
        dataGroup?.run {
            findViewById<TextView>(R.id.tv_detail1).text = content
            findViewById<TextView>(R.id.tv_detail2).text = target
        }

        findViewById<TextView>(R.id.tv_go_study).setOnClickListener {
            EventTracker2.track(57)
            // The notification takes precedence over the group task
            if (data != null) {
                startNavigation(data.bizId)
            } else {
                dataGroup?.let {
                    startNavigation(it.taskId)
                }
            }
        }
    }

    override fun onPause() {
        // This runs on every pause, not only when the screen closes.
        CommonPrefs.setKnowledgeCode(2)
        super.onPause()
    }

    /**
     * A null or empty id opens the main screen with the course recommendation flag set to true.
     * Either way, finish() closes this screen, so Back does not return to it.
     */
    private fun startNavigation(bizId: String?) {
        if (!TextUtils.isEmpty(bizId)) {
            startActivity(Intent(this, CourseDetailActivity::class.java).apply { putExtra("id", bizId) })
        } else {
            val intent = Intent(applicationContext, NewStudentMainActivity::class.java)
            IntentUtils.fillArguments(intent, arrayOf<Pair<String, Any?>>("course_recommend" to true))
            startActivity(intent)
        }
        finish()
    }
}
