/*
 * Finishes a registration by saving the user info and replacing every open screen with the next
 * one. The choice depends on the passed user's own education field rather than UserPrefs. An empty
 * education opens the profile-fill screen, and any other value opens the student home.
 */
package com.zero.xbzx.module.launch.redirect

import android.content.Intent
import android.text.TextUtils
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.utils.KeyboardUtils
import com.zero.xbzx.download.UserInfoStore
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.presenter.FillUserInfoActivity

class LoginRedirectRegister : BaseLoginRedirectWithUser() {
    override fun saveUserInfo(userInfo: UserInfo?) {
        if (userInfo != null) {
            UserInfoStore.saveUserInfo(userInfo)
        }
    }

    override fun routeUser(userInfo: UserInfo?) {
        // A null user leaves the current screen and the activity stack untouched.
        if (userInfo == null) {
            return
        }

        val activity = ActivityStack.getInstance().currentActivity()
        ActivityStack.getInstance().removeActivity(activity)
        ActivityStack.getInstance().finishOthers()

        // Hides the soft keyboard of the current activity before that activity is finished below.
        KeyboardUtils.hideSoftInput(activity)
        // 只保留此 Activity, 关闭剩余
        ActivityStack.getInstance().finishOthers()

        if (TextUtils.isEmpty(userInfo.education)) {
            val intent = Intent(activity, FillUserInfoActivity::class.java)
            // Only a newFlag of exactly 1 attaches the old-user extra, unlike the other redirects,
            // which accept any value of 1 or more; a user with 2 gets no extra here.
            if (userInfo.newFlag == 1) {
                intent.putExtra("is_student_old_user", userInfo)
            }
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity.applicationContext, NewStudentMainActivity::class.java)
            activity.startActivity(intent)
        }

        // Finished after the next screen has been started, so no screen is left behind it.
        activity.finish()
    }
}
