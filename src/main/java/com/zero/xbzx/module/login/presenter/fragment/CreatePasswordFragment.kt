package com.zero.xbzx.module.login.presenter.fragment

import android.view.View
import android.widget.EditText
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirect
import com.zero.xbzx.module.login.model.UserPrefs

/**
 * Sets the login password (6-16 letters and digits, typed twice); an account that has one already
 * also gives the old one. "稍后设置" and back skip it. Either way the redirect
 * ([createRedirect]) then leaves the login screens.
 */
abstract class CreatePasswordFragment : AppBaseFragment<CreatePasswordView, BaseLoginRedirect>() {

    abstract fun createRedirect(): BaseLoginRedirect

    override fun getViewClass(): Class<CreatePasswordView> = CreatePasswordView::class.java

    override fun createPresenter(): BaseLoginRedirect = createRedirect()

    /** Whether the account already has a login password (the old one is then asked for). */
    val hasPassword: Boolean
        get() = !UserPrefs.getUserInfo()?.password.isNullOrEmpty()

    override fun bindEventListener() {
        viewDelegate.get<View>(R.id.oldPasswordEdit).visibility = if (hasPassword) View.VISIBLE else View.GONE
        viewDelegate.get<View>(R.id.submitPasswordBtn).setOnClickListener { submitPassword() }
        viewDelegate.get<View>(R.id.laterSetPasswordTv).setOnClickListener { onLaterSetPasswordClick() }
    }

    /** "稍后设置": no password now. */
    open fun onLaterSetPasswordClick() {
        presenter.navigateToHome()
    }

    open fun handleBackPress() {
        presenter.navigateToHome()
    }

    fun submitPassword() {
        val password = viewDelegate.text(R.id.newPasswordEdit)
        val confirm = viewDelegate.text(R.id.confirmPasswordEdit)
        val old = if (hasPassword) viewDelegate.text(R.id.oldPasswordEdit) else null
        if (old != null && old.isEmpty()) {
            viewDelegate.showToast("请输入原密码")
            return
        }
        if (!password.matches(Regex("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}"))) {
            viewDelegate.showToast("密码需为6-16位字母和数字组合")
            return
        }
        if (password != confirm) {
            viewDelegate.showToast("两次输入的密码不一致")
            return
        }
        presenter.setPassword(password, old)
    }
}

/** The password screen's views (fragment_create_password). */
class CreatePasswordView : BasePresenter<CreatePasswordFragment>() {
    override fun getLayoutId() = R.layout.fragment_create_password

    fun text(id: Int): String = get<EditText>(id).text.toString()
}
