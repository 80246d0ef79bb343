/*
 * After phone binding, records event 101, clears the other activities from the stack and picks the
 * next screen from stored user preferences before finishing the host activity.
 */
package com.zero.xbzx.module.login.presenter

import android.content.Intent
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.statistics.EventTracker2
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.login.presenter.fragment.BindPhoneFragment

class StudentBindPhoneFragment : BindPhoneFragment() {

    override fun onNextStep() {
        EventTracker2.track(101)
        activity?.let {
            // The other activities are finished first and then removed from the stack, so only the
            // host activity is left when the next screen starts.
            ActivityStack.getInstance().finishOthers(it)
            ActivityStack.getInstance().removeFinished()
            // A new screen opens only when education is set or the new flag is below 2; with no
            // education and a flag of 2, the host activity just finishes.
            if (UserPrefs.isUserEducation() || UserPrefs.getNewFlag() < 2) {
                UserPrefs.getUserInfo()?.let {
                    // Education set leads to the main screen. Otherwise, a newFlag of 1 passes the
                    // stored user as is_student_old_user, and any other value opens an empty info
                    // form.
                    if (UserPrefs.isUserEducation()) {
                        val intent = Intent(context, NewStudentMainActivity::class.java)
                        IntentUtils.fillArguments(intent, arrayOf())
                        startActivity(intent)
                    } else {
                        if (it.newFlag == 1) {
                            val intent = Intent(context, FillUserInfoActivity::class.java)
                            IntentUtils.fillArguments(intent, arrayOf("is_student_old_user" to it))
                            startActivity(intent)
                        } else {
                            val intent = Intent(context, FillUserInfoActivity::class.java)
                            IntentUtils.fillArguments(intent, arrayOf())
                            startActivity(intent)
                        }
                    }
                } ?: run {
                    // With no stored UserInfo, one is assembled from the separate preference
                    // fields and passed as the old user.
                    val userInfo = UserInfo()
                    userInfo.education = UserPrefs.getEducation()
                    userInfo.nickname = UserPrefs.getNickname()
                    userInfo.avatar = UserPrefs.getAvatar()
                    userInfo.grade = UserPrefs.getGrade()
                    val intent = Intent(context, FillUserInfoActivity::class.java)
                    IntentUtils.fillArguments(intent, arrayOf("is_student_old_user" to userInfo))
                    startActivity(intent)
                }
            }
            // Runs in every branch, so the bind screen never stays behind the next screen.
            it.finish()
        }
    }
}
