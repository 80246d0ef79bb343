/*
 * Drives the challenge reward screen from server data. Each method issues one WelcomeChallengeApi
 * call through request(), usually with a loading state, and hands the result to
 * WelcomeChallengeView. Loading challenge info and restarting a challenge both record a challenge
 * status in StudentPrefs with the current time, so local state follows what the server returned.
 * The small-talent list loads quietly, with no progress indicator and its errors dropped.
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
import com.zero.xbzx.module.studygroup.view.WelcomeChallengeView

class ChallengeRewardPresenter:BasePresenter<WelcomeChallengeView,WelcomeChallengeApi>() {
public fun loadChallengeInfo() {
    view.showLoading()
    request(api.getChallengeInfo(),object : SuccessCallback<ResultResponse<ChallengeVo>> {
        override fun onSuccess(response: ResultResponse<ChallengeVo>) {
            view.hideLoading()
            // A null result only clears the loading state; the cast below runs only after this
            // check passes.
            if (IntentUtils.isNotNull(response.result)) {

                view.updateInfo(response.result as ChallengeVo)

                //保存当前的状态
                (response.result as ChallengeVo).userInfo?.apply {
                    StudentPrefs.saveNewChallenge(status, System.currentTimeMillis())
                }
            }
        }
    }, object : ErrorCallback {
        override fun onError(msg: String, code: ResultCode) {
            view.hideLoading()
            // A blank message hides the loading state without telling the user anything.
            if (!msg.isBlank()) {
                view.showError(msg)
            }
        }
    })
}

    override fun createApi(): WelcomeChallengeApi = RetrofitHelper.create(WelcomeChallengeApi::class.java)

    public fun loadSmallTalent() {
        request(api.getSmallTalent(),object : SuccessCallback<ResultResponse<List<ChallengeUser>>> {
            override fun onSuccess(response: ResultResponse<List<ChallengeUser>>) {
                // A null result becomes an empty mutable list, so on success the view always
                // receives a list it can change.
                view.setTalentList(response.result.orEmpty().toMutableList())
            }
        },SilentErrorCallback()) // ignore this error
    }

    public fun receiveAward2(education: String) {
        view.showLoading("领取中...")
        // The education value goes straight to receiveAward; the returned user reaches
        // onCardReceived only when it is non-null.
        request(api.receiveAward(education),object : SuccessCallback<ResultResponse<ChallengeUser>>{
            override fun onSuccess(response: ResultResponse<ChallengeUser>) {
                view.hideLoading()
                if (IntentUtils.isNotNull(response.result)) {
                    view.onCardReceived(response.result as ChallengeUser)
                }
            }
        },object : ErrorCallback{
            override fun onError(msg: String, code: ResultCode) {
                view.hideLoading()
                if (!msg.isBlank()) {
                    view.showError(msg)
                }
            }
        })
    }

    public fun restartChallenge2(avatar:String,nickname:String) {
        view.showLoading("数据提交中...")
        request(api.restartChallenge(avatar,nickname),object : SuccessCallback<ResultResponse<ChallengeUser>>{
            override fun onSuccess(response: ResultResponse<ChallengeUser>) {
                view.hideLoading()
                if (IntentUtils.isNotNull(response.result)) {
                    view.updateUserInfo(response.result as ChallengeUser)
                }
                // Status 1 is saved on every successful response, even when the result is null and
                // the view is not updated.
                StudentPrefs.saveNewChallenge(1, System.currentTimeMillis())
            }
        },object : ErrorCallback{
            override fun onError(msg: String, code: ResultCode) {
                if (!msg.isBlank()) {
                    view.showError(msg)
                }
                // In this handler the error is shown before the loading state is hidden.
                view.hideLoading()
            }
        })
    }
}
