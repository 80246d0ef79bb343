/*
 * Loads the talent hall's challenge users one page at a time and passes them to the view through
 * BasePresenter.request. Both outcomes hide the loading indicator first. On success the view gets
 * a mutable list; on failure it gets the result code and a page-1 flag.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studygroup.WelcomeChallengeApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.api.studygroup.model.ChallengeUser
import com.zero.xbzx.module.studygroup.view.TalentHallView

class WelcomeChallengePresenter2 : BasePresenter<TalentHallView, WelcomeChallengeApi>() {
    override fun createApi(): WelcomeChallengeApi =
        RetrofitHelper.create(WelcomeChallengeApi::class.java)

    fun loadTalentUsers(page: Int) {
        request(
            api.getTalentUsers(page),
            object : SuccessCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    val response = data as ResultResponse<*>
                    view.hideLoading()
                    // A null result becomes an empty mutable list, so the view never receives
                    // null; page == 1 marks the first page.
                    view.showUsers(
                        (response.result as List<ChallengeUser>?).orEmpty().toMutableList(),
                        page == 1
                    )
                }
            },
            object : ErrorCallback {
                override fun onError(errMsg: String, code: ResultCode) {
                    view.hideLoading()
                    // Blank messages are skipped, but onTalentLoadResult still runs.
                    if (errMsg.isNotBlank()) {
                        view.showMessage(errMsg)
                    }
                    view.onTalentLoadResult(page == 1, code)
                }

            }
        )
    }
}
