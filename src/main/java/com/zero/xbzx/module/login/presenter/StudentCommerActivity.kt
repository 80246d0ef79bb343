/*
 * Routes the student launch screen: a logged-in user without education goes to
 * FillUserInfoActivity, and everyone else goes to the main screen.
 */
package com.zero.xbzx.module.login.presenter

import android.content.Intent
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.UserPrefs

class StudentCommerActivity : CommerActivity() {
    override fun navigateNext() {
        if (UserPrefs.isLogin()) {
            if (!UserPrefs.isUserEducation()) {
                startActivity(Intent(applicationContext, FillUserInfoActivity::class.java))
            } else {
                // If StudentLoginActivity is already on top, nothing is started, so no second
                // screen opens over the login.
                if (ActivityStack.getInstance().topActivity is StudentLoginActivity) {
                    return
                }
                startActivity(Intent(applicationContext, NewStudentMainActivity::class.java))
            }
        } else {
            if (ActivityStack.getInstance().topActivity is StudentLoginActivity) {
                return
            }
            startActivity(Intent(applicationContext, NewStudentMainActivity::class.java))
        }
    }
}
