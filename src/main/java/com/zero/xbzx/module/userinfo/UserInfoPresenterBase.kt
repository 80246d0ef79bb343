package com.zero.xbzx.module.userinfo

import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.usercenter.presenter.UserInfoView

/**
 * The profile screen's server side: loads the profile and saves the edited fields; each profile
 * the server answers is shown and handed to [onUserInfoReceived].
 */
abstract class UserInfoPresenterBase : BasePresenter<UserInfoView, AccountApi>() {

    /** A profile came from the server (loaded or saved). */
    abstract fun onUserInfoReceived(info: UserInfo?)

    override fun createApi(): AccountApi = RetrofitHelper.create(AccountApi::class.java)

    private val errorCallback = ErrorCallback { message, _ -> view?.showError(message) }

    fun loadUserInfo() {
        request(api.getUserInfo(), SuccessCallback<ResultResponse<UserInfo>> { response ->
            view?.showUserInfo(response.result)
            onUserInfoReceived(response.result)
        }, errorCallback)
    }

    /**
     * Saves the given fields (nickname, gender, education); the saved profile is shown, and the screens that show
     * the name and avatar ("update_nick_name_or_head") or depend on the grade ("update_GRADE", when it changed) are told.
     */
    fun saveUserInfo(fields: Map<String, String>) {
        view?.showLoading("保存中")
        request(api.updateUserInfo(fields), SuccessCallback<ResultResponse<UserInfo>> { response ->
            val education = UserPrefs.getEducation()
            view?.hideLoading()
            view?.showToast("保存成功")
            view?.showUserInfo(response.result)
            onUserInfoReceived(response.result)
            EventBus.getInstance().post(BusEvent("update_nick_name_or_head"))
            if (UserPrefs.getEducation() != education) EventBus.getInstance().post(BusEvent("update_GRADE"))
        }, ErrorCallback { message, _ ->
            view?.hideLoading()
            view?.showError(message)
        })
    }
}
