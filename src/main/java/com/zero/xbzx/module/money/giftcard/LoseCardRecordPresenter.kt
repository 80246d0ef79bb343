/*
 * Loads pages of card records through getLoseCardApi and passes them to the view. The public page
 * field is read inside both callbacks when the response arrives, not when the request is sent. If
 * it is changed while a request is in flight, the first-page flag reported for that response
 * changes too.
 */
package com.zero.xbzx.module.money.giftcard

import com.zero.xbzx.api.money.BuyGiftRecordApi
import com.zero.xbzx.api.money.model.TeacherCardRecord
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.money.recharge.TeacherCardListPresenter

class LoseCardRecordPresenter : BasePresenter<TeacherCardListPresenter, BuyGiftRecordApi>() {
    /**
     * Starts at 1, and nothing in this presenter changes it, so callers must advance or reset it
     * before each load.
     */
    var page = 1
    //按页获取卡记录
    fun loadLoseCardRecords() {

        request(api.getLoseCardApi(page),object:SuccessCallback<ResultResponse<List<TeacherCardRecord>>>{
            override fun onSuccess(response: ResultResponse<List<TeacherCardRecord>>) {
                // Both callbacks check the view with IntentUtils.isValid before using it, so a
                // response that arrives with no valid view is dropped.
                if(IntentUtils.isValid(view)){
                    view.hideLoading()
                    view.setTeacherCards(response.result, page == 1)
                }
            }
        }, object : ErrorCallback {
            override fun onError(message: String?, code: ResultCode) {
                if(IntentUtils.isValid(view)){
                    // message is nullable here. A null or blank message skips the toast, but
                    // loading is still hidden and the result still reported.
                    if (message != null && message.isNotBlank()) {
                        view.showToast(message)
                    }
                    view.hideLoading()
                    view.showResult(page == 1, code)
                }
            }

        })
    }

    override fun createApi(): BuyGiftRecordApi {
        return RetrofitHelper.create(BuyGiftRecordApi::class.java)
    }
}
