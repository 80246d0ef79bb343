/*
 * Finishes a login by saving the returned user info and opening the next screen. That screen is
 * the profile-fill screen while UserPrefs reports no education, and the student home otherwise.
 * navigateToHome launches from the current activity and clears the activity stack when a usable
 * activity exists. Otherwise it launches from the application context in a new task.
 */
package com.zero.xbzx.module.launch.redirect

import android.content.Context
import android.content.Intent
import com.zero.xbzx.App
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.download.UserInfoStore
import com.zero.xbzx.ext.isActivityInvalid
import com.zero.xbzx.ext.isUserInfoValid
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.presenter.FillUserInfoActivity

class LoginRedirectHome : BaseLoginRedirect() {
    override fun saveUserInfo(userInfo: UserInfo?) {
        if (userInfo != null) {
            UserInfoStore.saveUserInfo(userInfo)
        }
    }

    override fun navigateToHome() {
        val activity = ActivityStack.getInstance().currentActivity()
        val userInfo = UserPrefs.getUserInfo()

        // 没有可用的 Activity 时改用应用 Context
        val context: Context? = if (activity.isActivityInvalid()) {
            App.instance().context
        } else {
            activity
        }

        val intent: Intent
        if (!UserPrefs.isUserEducation()) {
            intent = Intent(context, FillUserInfoActivity::class.java)
            // The old-user extra is attached only when the stored info is valid and newFlag is 1
            // or more, so a user with newFlag 0 opens the form without it.
            if (userInfo.isUserInfoValid()) {
                if (userInfo.newFlag >= 1) {
                    intent.putExtra("is_student_old_user", userInfo)
                }
            }
        } else {
            intent = Intent(context, NewStudentMainActivity::class.java)
        }

        if (activity.isActivityInvalid()) {
            // Android requires this flag when an activity is started from a non-Activity context
            // such as the application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context?.startActivity(intent)
        } else {
            // The current activity is taken out of the stack before finishOthers runs, and it
            // finishes itself only after starting the next screen.
            ActivityStack.getInstance().removeActivity(activity)
            ActivityStack.getInstance().finishOthers()

            activity?.startActivity(intent)
            activity?.finish()
        }
    }
}
