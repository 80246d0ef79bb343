package com.zero.xbzx.module.launch.redirect

import android.os.Bundle
import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.api.user.model.LoginResult
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.presenter.LoginActivity
import com.zero.xbzx.module.login.presenter.fragment.LoginCodeView

/**
 * The code screen's server side: signs in with the SMS code (an unknown phone gets a new account)
 * and sends the code again. The session and the user are kept ([saveUserInfo]); an account without
 * a login password is offered the password screen first, the others go on with [routeUser].
 */
abstract class BaseLoginRedirectWithUser : BasePresenter<LoginCodeView, AccountApi>() {

    abstract fun saveUserInfo(userInfo: UserInfo?)

    abstract fun routeUser(userInfo: UserInfo?)

    override fun createApi(): AccountApi = RetrofitHelper.create(AccountApi::class.java)

    private val errorCallback = ErrorCallback { message, _ -> view?.showError(message) }

    fun loginByCode(phone: String, code: String) {
        if (code.isEmpty()) {
            view?.showToast("请输入验证码")
            return
        }
        view?.showLoading("登录中")
        request(api.loginByCode(phone, code), SuccessCallback<ResultResponse<LoginResult>> { response ->
            view?.hideLoading()
            val login = response.result ?: return@SuccessCallback
            BaseLoginRedirect.keepSession(login)
            saveUserInfo(login.userInfo)
            val activity = view?.fragment?.activity
            if (login.userInfo?.password.isNullOrEmpty() && activity is LoginActivity) {
                activity.showSetPassword(Bundle())
            } else {
                routeUser(login.userInfo)
            }
        }, errorCallback)
    }

    fun resendCode(phone: String) {
        request(api.sendSmsCode(phone, "login"), SuccessCallback<ResultResponse<Boolean>> {
            view?.showToast("验证码已发送")
            view?.fragment?.startCountdown()
        }, errorCallback)
    }
}
