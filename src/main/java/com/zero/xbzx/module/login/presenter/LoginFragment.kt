/*
 * Student login screen built on NewLoginFragment: it supplies LoginRedirectStudent as the redirect
 * and records an analytics event after the base class handles a phone code or password login
 * click.
 */
package com.zero.xbzx.module.login.presenter

import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirectStudent
import com.zero.xbzx.module.launch.redirect.LoginRedirectStudent
import com.zero.xbzx.module.login.presenter.fragment.NewLoginFragment

class LoginFragment : NewLoginFragment() {

    override fun createRedirect(): BaseLoginRedirectStudent {
        return LoginRedirectStudent()
    }

    override fun onPhoneCodeLoginClick() {
        super.onPhoneCodeLoginClick()
        EventTracker.track("loginPhoneCodeClick")
    }

    override fun onPwdLoginClick() {
        super.onPwdLoginClick()
        EventTracker.track("loginPwdClick")
    }
}
