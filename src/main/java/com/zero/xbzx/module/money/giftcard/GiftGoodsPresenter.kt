/*
 * Fetches gift goods and hands them to the view. loadGiftGoods builds its own StudentActivityApi,
 * calls supersInfoApi(true) and passes the giftGoods of the returned GoodsInfo to the view. Errors
 * go to GiftGoodsErrorCallback, which shows nothing to the user.
 */
package com.zero.xbzx.module.money.giftcard

import com.zero.xbzx.api.activity.activityapi.StudentActivityApi
import com.zero.xbzx.api.money.GiftCardListApi
import com.zero.xbzx.api.pay.model.GoodsInfo
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.money.recharge.GiftCardListPresenter

class GiftGoodsPresenter : BasePresenter<GiftCardListPresenter, GiftCardListApi>(){
    /**
     * Shows nothing for any error, whether or not it is a connection error.
     */
    class GiftGoodsErrorCallback : ErrorCallback {
        override fun onError(message: String, code: ResultCode) {
            if (code != ResultCode.ConnectError && message.isNotBlank()) {
                //不提示
            }
        }
    }
    //拉取礼品卡商品
    fun loadGiftGoods() {
        request(
            RetrofitHelper.create(StudentActivityApi::class.java).supersInfoApi(true),object :SuccessCallback<Any?>{
            override fun onSuccess(response: Any?) {
                // The response is cast unchecked to ResultResponse and its result to GoodsInfo; a
                // response of another type throws ClassCastException.
                val  response = response as ResultResponse<*>
                view?.setGoods((response.result as GoodsInfo).giftGoods)
            }
        }, GiftGoodsErrorCallback())
    }

    /**
     * Supplies the base presenter's api. loadGiftGoods does not go through it and builds
     * StudentActivityApi separately.
     */
    override fun createApi(): GiftCardListApi {
        return RetrofitHelper.create(GiftCardListApi::class.java)
    }
}
