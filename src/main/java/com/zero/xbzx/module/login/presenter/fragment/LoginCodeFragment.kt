package com.zero.xbzx.module.login.presenter.fragment

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.utils.PhoneMasker
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirectWithUser
import com.zero.xbzx.module.login.model.UserPrefs

/**
 * The SMS-code screen (argument "phone"): the code just sent is typed in and signs in; the code
 * can be sent again once the countdown ([UserPrefs.defaultCountdown] s) is over.
 */
abstract class LoginCodeFragment : AppBaseFragment<LoginCodeView, BaseLoginRedirectWithUser>() {
    private var timer: CountDownTimer? = null

    val phone: String
        get() = arguments?.getString("phone") ?: ""

    abstract override fun createPresenter(): BaseLoginRedirectWithUser

    override fun getViewClass(): Class<LoginCodeView> = LoginCodeView::class.java

    override fun bindEventListener() {
        viewDelegate.get<TextView>(R.id.codeHintTv).text = "验证码已发送至 " + PhoneMasker.mask(phone)
        viewDelegate.get<View>(R.id.codeLoginBtn).setOnClickListener {
            presenter.loginByCode(phone, viewDelegate.code())
        }
        viewDelegate.get<View>(R.id.resendTv).setOnClickListener { presenter.resendCode(phone) }
        startCountdown()
    }

    /** Starts the wait before the code may be sent again. */
    fun startCountdown() {
        timer?.cancel()
        timer = startCodeCountdown(viewDelegate.get(R.id.resendTv), "s后重新获取", "重新获取验证码")
    }

    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }
}

/** The code screen's views (fragment_login_code). */
class LoginCodeView : BasePresenter<LoginCodeFragment>() {
    override fun getLayoutId() = R.layout.fragment_login_code

    fun code(): String = get<EditText>(R.id.codeEdit).text.toString().trim()
}
