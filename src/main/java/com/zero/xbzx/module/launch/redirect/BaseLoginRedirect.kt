package com.zero.xbzx.module.launch.redirect

import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.api.user.model.LoginResult
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.login.presenter.fragment.CreatePasswordView

/**
 * The last step of signing in (the password screen): sets the login password, keeps the user
 * ([saveUserInfo]) and leaves the login screens ([navigateToHome]).
 */
abstract class BaseLoginRedirect : BasePresenter<CreatePasswordView, AccountApi>() {

    abstract fun saveUserInfo(userInfo: UserInfo?)

    abstract fun navigateToHome()

    override fun createApi(): AccountApi = RetrofitHelper.create(AccountApi::class.java)

    /** Sets [password] ([oldPassword] when one is set already); the stored user then has one. */
    fun setPassword(password: String, oldPassword: String?) {
        val fields = HashMap<String, String>()
        fields["password"] = password
        if (!oldPassword.isNullOrEmpty()) fields["oldPassword"] = oldPassword
        view?.showLoading()
        request(api.setPassword(fields), SuccessCallback<ResultResponse<Boolean>> {
            view?.hideLoading()
            view?.showToast("密码设置成功")
            val user = UserPrefs.getUserInfo()
            if (user != null) {
                user.password = "******"
                saveUserInfo(user)
            }
            navigateToHome()
        }, ErrorCallback { message, _ -> view?.showError(message) })
    }

    companion object {
        /** Keeps a new session: the Authorization header's token, the refresh token, logged in. */
        @JvmStatic
        fun keepSession(login: LoginResult) {
            UserPrefs.setAuthToken(login.tokenType ?: "bearer", login.accessToken)
            UserPrefs.setTokens(login.accessToken, login.refreshToken)
            UserPrefs.setLogin(true)
            UserPrefs.setLoginTime(System.currentTimeMillis())
        }
    }
}
