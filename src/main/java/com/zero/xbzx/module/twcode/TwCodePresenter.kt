/*
 * Fetches twcode data through TwApi and pushes it to the view, a CouponSignUpPresenter. Each
 * request shows loading first and hides it in both the success and error callbacks.
 * requestCodeInfo passes the server's TwCodeInfo straight on. requestConfig hands the raw config
 * to setConfig, then builds a TwCodeInfo carrying only the config's price, so the view gets the
 * same applyCodeInfo call either way.
 */
package com.zero.xbzx.module.twcode

import android.text.TextUtils

import com.zero.xbzx.api.tw.TwCodeInfo
import com.zero.xbzx.api.tw.TwConfig
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.tw.coupon.CouponSignUpPresenter

class TwCodePresenter : BasePresenter<CouponSignUpPresenter, TwApi>(){
    fun requestCodeInfo(){
        view?.showLoading()
        request(api.getCodeInfo(),object :SuccessCallback<ResultResponse<TwCodeInfo>>{
            override fun onSuccess(result: ResultResponse<TwCodeInfo>?) {
                view?.hideLoading()
                // A null body is dropped silently: loading is hidden, but neither applyCodeInfo
                // nor showError is called.
                if (IntentUtils.isNotNull(result?.result))
                    view?.applyCodeInfo(result?.result!!)
            }

        },object :ErrorCallback{
            override fun onError(error: String?, errorCode: ResultCode?) {
                handleError(error,errorCode)
            }

            fun handleError(error: String?, errorCode: ResultCode?) {
                view?.hideLoading()
                // A null or blank message is not shown, so such a failure only hides the loading
                // indicator.
                if (!error.isNullOrBlank()){
                    view?.showError(error)
                }
            }

        })
    }
    fun requestConfig() {
        view?.showLoading()
        request(api.getConfig(),object :SuccessCallback<ResultResponse<TwConfig>>{
            override fun onSuccess(result: ResultResponse<TwConfig>?) {
                view?.hideLoading()
                // setConfig is called even when result is null, so the view has to accept null
                // here.
                view?.setConfig(result?.result)
                if (IntentUtils.isNotNull(result?.result)) {
                    // Only the price is copied; the other TwCodeInfo fields keep their defaults.
                    val twCodeInfo = TwCodeInfo()
                    twCodeInfo.price = result?.result!!.price
                    view?.applyCodeInfo(twCodeInfo)
                }else{
                    view?.showError("获取数据失败")
                }
            }

        },object :ErrorCallback{
            override fun onError(error: String?, errorCode: ResultCode?) {
                handleError(error,errorCode)
            }

            fun handleError(error: String?, errorCode: ResultCode?) {
                view?.hideLoading()
                // An empty or null message falls back to the fixed text, so every failure of this
                // request is reported. A whitespace-only message is not empty and is shown as is.
                if (TextUtils.isEmpty(error)){
                    view?.showError("获取数据失败")
                }else{
                    view?.showError(error)
                }
            }

        })
    }

    /**
     * Supplies the Retrofit service behind the api property used by both requests.
     */
    override fun createApi(): TwApi  = RetrofitHelper.create(TwApi::class.java)

}
