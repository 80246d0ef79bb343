/*
 * Supplies the student-side verification code screen, which differs from LoginCodeFragment only in
 * using LoginRedirectRegister as its presenter.
 */
package com.zero.xbzx.module.login.presenter

import com.zero.xbzx.module.launch.redirect.BaseLoginRedirectWithUser
import com.zero.xbzx.module.launch.redirect.LoginRedirectRegister
import com.zero.xbzx.module.login.presenter.fragment.LoginCodeFragment

/**
 * 学生端登录验证码界面
 */
class StudentLoginCodeFragment : LoginCodeFragment() {
    override fun createPresenter(): BaseLoginRedirectWithUser {
        return LoginRedirectRegister()
    }
}
