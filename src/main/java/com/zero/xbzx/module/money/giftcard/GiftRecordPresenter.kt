/*
 * Loads pages of gift card purchase records and passes them to the view, together with a flag that
 * is true only for the first page. On success the result is cast to a list of GiftCardRecord. On
 * failure any non-blank message is toasted, and the view is told to end its refresh for that page
 * along with the result code.
 */
package com.zero.xbzx.module.money.giftcard

import com.zero.xbzx.api.money.BuyGiftRecordApi
import com.zero.xbzx.api.pay.model.GiftCardRecord
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.money.recharge.GiftCardRecordPresenter

class GiftRecordPresenter : BasePresenter<GiftCardRecordPresenter, BuyGiftRecordApi>() {

    //购买礼品卡记录
    fun loadGiftRecords(page: Int) {
        request(api.getGiftRecords(page),object:SuccessCallback<Any?>{
            override fun onSuccess(response: Any?) {
                val  response = response as ResultResponse<*>
                // The flag is true only for page 1. For example, loadGiftRecords(1) passes true
                // and loadGiftRecords(2) passes false.
                view?.onRecordsLoaded(response.result as List<GiftCardRecord>, page == 1)
            }
        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                if (message.isNotBlank()) {
                    ToastUtils.show(message)
                }
                // Runs on every failure, including connection errors and blank messages, so the
                // view's refresh state always ends.
                view?.finishRefresh(page == 1, code)
            }
        })
    }

    override fun createApi(): BuyGiftRecordApi {
        return RetrofitHelper.create(BuyGiftRecordApi::class.java)
    }
}
