/*
 * Submits an assistantship application through ApplyPublicServiceApi and reports the outcome to
 * the step-two view: a true result notifies the activity, anything else shows a toast.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.chat.view.ApplyPublicServiceStep2View

class ApplyPublicServicePresenter : BasePresenter<ApplyPublicServiceStep2View, ApplyPublicServiceApi>() {
    fun submitApplication(assistantship: Assistantship) {
        // Loading is hidden in both callbacks, and a false result and a blank error message fall
        // back to the same fixed failure toast.
        api.applyAssistantship(assistantship).run {
            subscribe(this, {
                view?.hideLoading()
                if (it.result) {
                    view?.notifyActivity()
                } else {
                    view?.showToast("申请失败")
                }
            }, { s, _ ->
                view?.hideLoading()
                if (s.isNotBlank()) {
                    view?.showToast(s)
                } else {
                    view?.showToast("申请失败")
                }
            })
        }
    }

    override fun createApi(): ApplyPublicServiceApi {
        return RetrofitHelper.create(ApplyPublicServiceApi::class.java)
    }
}
