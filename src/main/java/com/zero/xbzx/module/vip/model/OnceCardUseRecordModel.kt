package com.zero.xbzx.module.vip.model

import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.vipuser.view.OnceCardUseRecordView

/** Loads the question-card (type 1) or star (type 2) use records. */
class OnceCardUseRecordModel : BasePresenter<OnceCardUseRecordView, PayApi>() {

    fun loadOrders(page: Int, type: Int) {
        request(api.getUseRecords(page, type), { view?.showOrders(it.result ?: emptyList(), page == 1) },
            { _, code -> view?.showError(page == 1, code) })
    }

    override fun createApi(): PayApi = RetrofitHelper.create(PayApi::class.java)
}
