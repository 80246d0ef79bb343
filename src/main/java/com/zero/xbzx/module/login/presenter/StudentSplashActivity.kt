/*
 * Routes the student app out of the splash screen. Commercial info opens StudentCommerActivity
 * instead of the usual flow. Otherwise the next screen is the guide on first use, user-info
 * completion for a logged-in user without education data, or the main screen. The splash always
 * finishes after starting the next screen.
 */
package com.zero.xbzx.module.login.presenter

import android.content.Intent
import com.zero.xbzx.api.app.mode.CommerInfo
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.UserPrefs

/**
 * 学生端启动界面
 */

class StudentSplashActivity : SplashActivity() {
    /**
     * The info is passed to the next activity under the key "commerInfo", and the splash then
     * closes.
     */
    override fun onCommerInfoReceived(commerInfo: CommerInfo) {
        super.onCommerInfoReceived(commerInfo)

        val intent = Intent(applicationContext, StudentCommerActivity::class.java)
        IntentUtils.fillArguments(intent, arrayOf("commerInfo" to commerInfo))
        startActivity(intent)
        finish()
    }

    override fun navigateNext() {
        super.navigateNext()
        // The main screen is not started when StudentLoginActivity is already on top of the
        // activity stack, so that a login in progress is not covered.
        if (guideRequired) {
            // 进入引导界面
            startActivity(Intent(applicationContext, GuideActivity::class.java))
        } else {
            if (UserPrefs.isLogin()) { // 已登录，资料未补全时进入用户信息补全界面
                if (!UserPrefs.isUserEducation()) {
                    startActivity(Intent(applicationContext, FillUserInfoActivity::class.java))
                } else if (ActivityStack.getInstance().topActivity !is StudentLoginActivity) {
                    startActivity(Intent(applicationContext, NewStudentMainActivity::class.java))
                }
            } else if (ActivityStack.getInstance().topActivity !is StudentLoginActivity) {
                startActivity(Intent(applicationContext, NewStudentMainActivity::class.java))
            }
        }

        finish()
    }
}
