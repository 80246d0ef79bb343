/*
 * Submits a calligraphy entry through CalligraphyEntryApi and sends the outcome to a UserInfoView.
 * The presenter shows the loading indicator, lets BasePresenter.subscribe run the request, and
 * hides the indicator on both the success and the error branch. On success it opens the result
 * screen, and on failure it may show a toast.
 */
package com.zero.xbzx.module.calligraphy.data

import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.calligraphy.view.UserInfoView

class CalligraphyPresenter : BasePresenter<UserInfoView, CalligraphyEntryApi>() {

    override fun createApi() : CalligraphyEntryApi{
        return RetrofitHelper.create(CalligraphyEntryApi::class.java)
    }

    fun submitEntry(calligraphyInfo : CalligraphyInfo) {
        view?.showLoading()
        subscribe(api.addEntry(calligraphyInfo), {
            it ->
            view?.hideLoading()
            // The result screen opens only when IntentUtils.isNotNull accepts the returned entry,
            // so an empty success just hides loading and stays on this screen.
            if (IntentUtils.isNotNull(it.result)) {
                view?.goToResult(it.result)
            }
        }, object : ErrorCallback {
            override fun onError(s: String, code: ResultCode) {
                handleError(s, code)
            }

            private fun handleError(s: String, code: ResultCode) {
                view?.hideLoading()
                if (s.isNotBlank()) {
                    view.showToast(s)
                }
            }
        })
    }
}
