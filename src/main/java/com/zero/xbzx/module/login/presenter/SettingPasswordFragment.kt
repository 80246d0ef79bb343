/*
 * Password-creation screen that supplies LoginRedirectHome as its redirect, and records an
 * analytics event after the base class handles the set-password-later click.
 */
package com.zero.xbzx.module.login.presenter

import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirect
import com.zero.xbzx.module.launch.redirect.LoginRedirectHome
import com.zero.xbzx.module.login.presenter.fragment.CreatePasswordFragment

class SettingPasswordFragment : CreatePasswordFragment() {

    override fun createRedirect(): BaseLoginRedirect {
        return LoginRedirectHome()
    }

    override fun onLaterSetPasswordClick() {
        super.onLaterSetPasswordClick()
        EventTracker.track("loginLaterSetPwd")
    }
}
