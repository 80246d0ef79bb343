/*
 * Starts the welcome challenge for WelcomeChallengeView2. It loads the current challenge info and
 * binds it to the view, and it submits an avatar and nickname to start a challenge. Both paths
 * keep the local challenge status in StudentPrefs in line with the server. On load it saves the
 * returned user status; after a successful start it saves status 1 with the current time.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studygroup.WelcomeChallengeApi
import com.zero.xbzx.api.studygroup.model.ChallengeUser
import com.zero.xbzx.api.studygroup.model.ChallengeVo
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.studygroup.view.WelcomeChallengeView2

class WelcomeChallengePresenter:BasePresenter<WelcomeChallengeView2,WelcomeChallengeApi>() {
    public fun loadChallengeInfo() {
        view.showLoading()
        request(api.getChallengeInfo(),object : SuccessCallback<ResultResponse<ChallengeVo>> {
            override fun onSuccess(response: ResultResponse<ChallengeVo>) {
                view.hideLoading()
                // A null result only clears the loading state; the status is saved only when
                // userInfo is present as well.
                if (IntentUtils.isNotNull(response.result)) {
                    view.bindChallenge(response.result as ChallengeVo)

                    //保存当前的状态
                    (response.result as ChallengeVo).userInfo?.apply {
                        StudentPrefs.saveNewChallenge(status, System.currentTimeMillis())
                    }
                }
            }

        }, object : ErrorCallback {
            override fun onError(msg: String, code: ResultCode) {
                view.hideLoading()
                if (!msg.isBlank()) {
                    view.showError(msg)
                }
            }
        })
    }

    override fun createApi(): WelcomeChallengeApi = RetrofitHelper.create(WelcomeChallengeApi::class.java)

    public fun startChallenge2(avatar:String,nickname:String) {
        view.showLoading()
        request(api.startChallenge(avatar,nickname),object : SuccessCallback<ResultResponse<ChallengeUser>>{
            override fun onSuccess(response: ResultResponse<ChallengeUser>) {
                view.hideLoading()
                // The response body is not read: any success calls startChallenge on the view and
                // records status 1.
                view.startChallenge()
                //保存当前的状态
                StudentPrefs.saveNewChallenge(1, System.currentTimeMillis())
            }
        },object : ErrorCallback{
            override fun onError(msg: String, code: ResultCode) {
                view.hideLoading()
                // A blank message hides progress and shows the user nothing.
                if (!msg.isBlank()) {
                    view.showError(msg)
                }
            }

        })
    }


}
