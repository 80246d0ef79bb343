/*
 * A presenter for the password login form: phone and password are checked on the device, and each
 * request goes through the AccountApi built by createApi. A successful login keeps the session,
 * passes the user to the subclass, closes the other activities, lets routeUser start the next
 * screen from the hosting activity, and finishes that activity last.
 */
package com.zero.xbzx.module.launch.redirect

import android.app.Activity
import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.api.user.model.LoginResult
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.IdCardValidator
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.presenter.fragment.NewLoginView

/**
 * The login form's server side: password login and the request of a login SMS code. A login keeps
 * the session and the user ([saveUserInfo]), then [routeUser] starts the next screen and the login
 * screens close.
 */
abstract class BaseLoginRedirectStudent : BasePresenter<NewLoginView, AccountApi>() {

    /**
     * Called with the logged-in user before any navigation, even when the fragment no longer has
     * an activity; the user may be null.
     */
    abstract fun saveUserInfo(userInfo: UserInfo?)

    abstract fun routeUser(activity: Activity, userInfo: UserInfo?)

    override fun createApi(): AccountApi = RetrofitHelper.create(AccountApi::class.java)

    /**
     * Shared by both requests: the failure message goes to the view's error display, and the
     * second argument is ignored.
     */
    private val errorCallback = ErrorCallback { message, _ -> view?.showError(message) }

    /** Empty or malformed fields are refused here, before any request. */
    fun login(phone: String, password: String) {
        // The checks run in order (empty phone, malformed phone, empty password); the first that
        // fails shows its toast and sends nothing.
        if (phone.isEmpty()) {
            view?.showToast("请输入手机号")
            return
        }
        if (!IdCardValidator.isPhoneNumber(phone)) {
            view?.showToast("请输入正确的手机号")
            return
        }
        if (password.isEmpty()) {
            view?.showToast("请输入密码")
            return
        }
        view?.showLoading("登录中")
        // A reply without a result only hides the loading indicator: no session is kept and
        // nothing navigates.
        request(api.login(phone, password), SuccessCallback<ResultResponse<LoginResult>> { response ->
            view?.hideLoading()
            response.result?.let { onLogin(it) }
        }, errorCallback)
    }

    fun sendLoginCode(phone: String) {
        if (phone.isEmpty()) {
            view?.showToast("请输入手机号")
            return
        }
        if (!IdCardValidator.isPhoneNumber(phone)) {
            view?.showToast("请输入正确的手机号")
            return
        }
        view?.showLoading()
        request(api.sendSmsCode(phone, "login"), SuccessCallback<ResultResponse<Boolean>> {
            view?.hideLoading()
            view?.showToast("验证码已发送")
            // The fragment is told which phone the code went to.
            view?.fragment?.onCodeSent(phone)
        }, errorCallback)
    }

    private fun onLogin(login: LoginResult) {
        BaseLoginRedirect.keepSession(login)
        saveUserInfo(login.userInfo)
        // Without a view, fragment or activity, the session and user are still kept but the screen
        // stays as it is.
        val activity: Activity = view?.fragment?.activity ?: return
        // The other activities are closed before routeUser runs, and this activity is finished
        // only after routeUser has used it.
        ActivityStack.getInstance().finishOthers(activity)
        routeUser(activity, login.userInfo)
        activity.finish()
    }
}
