/*
 * Loads one of two paged lists into the view, chosen by card type, and deletes vouchers.
 * loadVouchers is the public entry point: type 1 goes to queryValidCards and any other type to
 * queryVouchers, both private. On success each query casts the response, hands the list and a
 * first-page flag to the view, then hides loading. On failure each toasts any non-blank message,
 * hides loading and reports finishLoading with the code. deleteVoucher2 removes a row only after
 * the server confirms.
 */
package com.zero.xbzx.module.money.giftcard

import com.zero.xbzx.api.money.BuyGiftRecordApi
import com.zero.xbzx.api.money.model.TeacherCardRecord
import com.zero.xbzx.api.pay.model.VoucherInfo
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.money.recharge.MyCardListPresenter

class VoucherPresenter : BasePresenter<MyCardListPresenter, BuyGiftRecordApi>() {
    /**
     * Used by deleteVoucher2. It toasts a non-blank message and leaves the view untouched, so a
     * failed delete keeps the row in the list.
     */
    class VoucherErrorCallback : ErrorCallback {
        override fun onError(message: String, code: ResultCode) {
            if (message.isNotBlank()) {
                ToastUtils.show(message)
            }
        }
    }
    //获取代金券列表
    private fun queryVouchers(page: Int) {
        request(api.queryMyVoucherList(page),object: SuccessCallback<Any?>{
            override fun onSuccess(response: Any?) {
                // Unchecked cast; the result is then cast to List<VoucherInfo>, and page == 1 sets
                // the first-page flag.
                val response = response as ResultResponse<*>
                view?.onVoucherRecordsLoaded(response.result as List<VoucherInfo>, page == 1)
                view.hideLoading()
            }
        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                if (message.isNotBlank()) {
                    ToastUtils.show(message)
                }
                view.hideLoading()
                view?.finishLoading(page == 1, code)
            }

        })
    }
    //获取可用卡列表
    private fun queryValidCards(page: Int) {
        request(api.getValidCardApi(page),object:SuccessCallback<Any?>{
            override fun onSuccess(response: Any?) {
                val response = response as ResultResponse<*>
                // The result is cast to MutableList<TeacherCardRecord>. A page of 1 marks it as
                // the first page, and any later page number passes false.
                view?.onCardRecordsLoaded(response.result as MutableList<TeacherCardRecord>, page == 1)
                view.hideLoading()
            }
        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                if (message.isNotBlank()) {
                    ToastUtils.show(message)
                }
                view.hideLoading()
                view?.finishLoading(page == 1, code)
            }
        })
    }

    //删除自己的代金券
    fun deleteVoucher2(id: String, removePosition: Int) {
        request(api.deleteVoucher(id),object:SuccessCallback<Any?>{
            override fun onSuccess(response: Any?) {
                val response = response as ResultResponse<*>
                // removePosition is passed through unchanged and is not checked against id. For
                // example, deleting the item at index 3 removes whatever row sits at index 3 when
                // the response arrives.
                view.removeVoucherAt(removePosition)
            }
        }, VoucherErrorCallback())
    }

    fun loadVouchers(page: Int, giftCardType: Int) {
        // Only exactly 1 selects valid cards; 0, 2 or any other value loads vouchers.
        if (giftCardType == 1) {
            //可用卡
            queryValidCards(page)
        } else {
            //代金券
            queryVouchers(page)
        }
    }

    /**
     * Both query methods and deleteVoucher2 go through this BuyGiftRecordApi client.
     */
    override fun createApi(): BuyGiftRecordApi {
        return RetrofitHelper.create(BuyGiftRecordApi::class.java)
    }
}
