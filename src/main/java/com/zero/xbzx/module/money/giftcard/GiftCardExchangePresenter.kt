/*
 * Redeems a gift card key against the server and reports the outcome to the attached view.
 * exchangeCard shows a loading state, sends the key through the API built by createApi, and on
 * either outcome hides loading before updating the title or showing a toast. Every view call goes
 * through a null-safe reference, so nothing is shown if no view is attached.
 */
package com.zero.xbzx.module.money.giftcard

import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.money.GiftCardListApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.money.recharge.GiftCardTabPresenter

class GiftCardExchangePresenter : BasePresenter<GiftCardTabPresenter, GiftCardListApi>() {
    //兑换代金券
    fun exchangeCard(cdKey: String) {
        view?.showLoading("兑换中...")
        request(
            api.exchange(cdKey),
            object : SuccessCallback<ResultResponse<Map<String, String>>?> {
                override fun onSuccess(t: ResultResponse<Map<String, String>>?) {
                    view?.hideLoading()
                    // A null body or null result ends the call after hiding loading, with no title
                    // update.
                    if (t != null && t.result != null) {
                        val map = t.result
                        val code = map["title"]
                        val str = map["type"]
                        // Both the "type" and "title" entries must pass IntentUtils.isValid before
                        // use. "type" is parsed with Integer.parseInt, so "2" becomes 2, and
                        // non-numeric text throws NumberFormatException.
                        if (IntentUtils.isValid(str) && IntentUtils.isValid(code)) {
                            view?.updateTitle(Integer.parseInt(str!!), code!!.toString())
                        }
                    }
                }
            },
            object : ErrorCallback {
                override fun onError(message: String, code: ResultCode) {
                    view?.hideLoading()
                    // A connection failure always shows the localized unstable-network string. Any
                    // other error shows the server message, or the fixed failure text when that
                    // message is blank.
                    if (code == ResultCode.ConnectError) {
                        view?.showToast(App.instance().context.getString(R.string.unstable_network))
                    } else {
                        if (message.isNotBlank()) {
                            view?.showToast(message)
                        } else {
                            view?.showToast("兑换失败")
                        }
                    }
                }
            })
    }

    /**
     * Builds the Retrofit client that exchangeCard uses through the base presenter's api.
     */
    override fun createApi(): GiftCardListApi {
        return RetrofitHelper.create(GiftCardListApi::class.java)
    }
}
