package com.zero.xbzx.module.login.presenter.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirectStudent
import com.zero.xbzx.module.login.presenter.LoginActivity

/**
 * The login form: password login (phone + password) or, switched, SMS-code login (phone, then the
 * code screen). The server calls and the routing after login are the redirect's
 * ([createRedirect]).
 */
abstract class NewLoginFragment : AppBaseFragment<NewLoginView, BaseLoginRedirectStudent>() {
    /** Whether the form shows SMS-code login. */
    var isSmsCodeLogin = false
        private set

    /** Whether the form was switched away from password login (back returns to it). */
    val isLoginSwitched: Boolean
        get() = isSmsCodeLogin

    abstract fun createRedirect(): BaseLoginRedirectStudent

    override fun getViewClass(): Class<NewLoginView> = NewLoginView::class.java

    override fun createPresenter(): BaseLoginRedirectStudent = createRedirect()

    override fun bindEventListener() {
        viewDelegate.showMode(isSmsCodeLogin)
        viewDelegate.get<View>(R.id.loginBtn).setOnClickListener { onLoginClick() }
        viewDelegate.get<View>(R.id.switchLoginTv).setOnClickListener {
            if (isSmsCodeLogin) onPwdLoginClick() else onPhoneCodeLoginClick()
        }
    }

    /** "验证码登录": switches to SMS-code login. */
    open fun onPhoneCodeLoginClick() {
        showSmsCodeLogin()
        (activity as? LoginActivity)?.setTitleBarState(true, 0)
    }

    /** "密码登录": back to password login. */
    open fun onPwdLoginClick() {
        showPasswordLogin()
        (activity as? LoginActivity)?.setTitleBarState(false, 0)
    }

    fun showPasswordLogin() {
        isSmsCodeLogin = false
        if (isViewCreated) viewDelegate.showMode(false)
    }

    fun showSmsCodeLogin() {
        isSmsCodeLogin = true
        if (isViewCreated) viewDelegate.showMode(true)
    }

    private fun onLoginClick() {
        val phone = viewDelegate.phone()
        if (isSmsCodeLogin) {
            presenter.sendLoginCode(phone)
        } else {
            presenter.login(phone, viewDelegate.password())
        }
    }

    /** The code was sent: the code screen takes over. */
    fun onCodeSent(phone: String) {
        (activity as? LoginActivity)?.showLoginCode(Bundle().apply { putString("phone", phone) })
    }
}

/** The login form's views (fragment_new_login). */
class NewLoginView : BasePresenter<NewLoginFragment>() {
    override fun getLayoutId() = R.layout.fragment_new_login

    fun phone(): String = get<EditText>(R.id.phoneEdit).text.toString().trim()

    fun password(): String = get<EditText>(R.id.passwordEdit).text.toString()

    fun showMode(smsCode: Boolean) {
        get<TextView>(R.id.loginTitleTv).text = if (smsCode) "验证码登录" else "密码登录"
        get<View>(R.id.passwordEdit).visibility = if (smsCode) View.GONE else View.VISIBLE
        get<TextView>(R.id.loginBtn).text = if (smsCode) "获取验证码" else "登录"
        get<TextView>(R.id.switchLoginTv).text = if (smsCode) "密码登录" else "手机验证码登录"
    }
}
