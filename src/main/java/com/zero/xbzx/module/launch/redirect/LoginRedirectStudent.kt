/*
 * Saves the user info and sends the caller's activity to the profile-fill screen or the student
 * home, depending on the education flag in UserPrefs. It neither finishes the given activity nor
 * clears the stack; that is left to the caller.
 */
package com.zero.xbzx.module.launch.redirect

import android.app.Activity
import android.content.Intent
import com.zero.xbzx.download.UserInfoStore
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.presenter.FillUserInfoActivity

class LoginRedirectStudent : BaseLoginRedirectStudent() {
    override fun saveUserInfo(userInfo: UserInfo?) {
        if (userInfo != null) {
            UserInfoStore.saveUserInfo(userInfo)
        }
    }

    override fun routeUser(activity: Activity, userInfo: UserInfo?) {
        // A null user starts nothing.
        if (userInfo == null) {
            return
        }

        if (!UserPrefs.isUserEducation()) {
            val intent = Intent(activity, FillUserInfoActivity::class.java)
            // Any newFlag of 1 or more, for example 1 or 2, attaches the old-user extra.
            if (userInfo.newFlag >= 1) {
                intent.putExtra("is_student_old_user", userInfo)
            }
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity.applicationContext,NewStudentMainActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
