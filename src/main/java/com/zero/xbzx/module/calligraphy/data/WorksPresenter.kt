/*
 * Submits a work through WorksApi and forwards the reply to a WorksView. On success it hides
 * loading and opens the result screen when the returned entry passes IntentUtils.isNotNull. On
 * failure it hides loading and shows the server message as a toast.
 */
package com.zero.xbzx.module.calligraphy.data

import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.calligraphy.view.WorksView

class WorksPresenter : BasePresenter<WorksView, WorksApi>() {
    override fun createApi(): WorksApi {
        return RetrofitHelper.create(WorksApi::class.java)
    }

    fun submitWork(calligraphyInfo: CalligraphyInfo) {
        subscribe(api.addWork(calligraphyInfo), { it ->
            view?.hideLoading()
            if (IntentUtils.isNotNull(it.result)) {
                view?.goToResult(it.result)
            }
        }, object : ErrorCallback {
            override fun onError(s: String, code: ResultCode) {
                handleError(s, code)
            }

            private fun handleError(s: String, code: ResultCode) {
                view?.hideLoading()
                // A blank or whitespace-only error message is not shown, so in that case the user
                // sees only the indicator disappear.
                if (s.isNotBlank()) {
                    view.showToast(s)
                }
            }
        })
    }

}
