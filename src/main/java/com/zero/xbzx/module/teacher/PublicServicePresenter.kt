/*
 * Drives the public-service screen through AssistantshipApi. The view type is imported under the
 * alias PublicServiceView. Each method starts one request through BasePresenter.subscribe and
 * pushes the reply to the view. The requests cover sponsor service info, a countdown duration,
 * pages of assistantships, and a confirmation. For the confirmation, both the result and any error
 * are dropped through the shared Confirm callbacks.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.chat.view.PublicServicePresenter as PublicServiceView
import com.zero.xbzx.util.IntentUtils

class PublicServicePresenter : BasePresenter<PublicServiceView, AssistantshipApi>() {
    override fun createApi() : AssistantshipApi{
        return RetrofitHelper.create(AssistantshipApi::class.java)
    }

    fun loadServiceInfo(sponsorId : String) {
        view?.showLoading()
        subscribe(api.getServiceInfo(sponsorId), {
            view?.hideLoading()
            view?.bindInfo(it.result)
        }, object : ErrorCallback {
            override fun onError(msg : String, code : ResultCode) {
                handleError(msg, code)
            }

            private fun handleError(s : String, code : ResultCode) {
                view?.hideLoading()
                if (s.isNotBlank()) {
                    view?.showToast(s)
                }
            }

        })
    }

    fun loadDuration() {
        view?.setStatusText("")
        subscribe(api.getDuration(), {
            view?.hideLoading()
            // The countdown updates only when IntentUtils.isNotNull accepts the value; the !! then
            // unwraps the nullable Long.
            if (IntentUtils.isNotNull(it.result))
                view?.updateCountdown(it.result!!)
        }, object : ErrorCallback {
            override fun onError(msg : String, code : ResultCode) {
                handleError(msg, code)
            }

            private fun handleError(s : String, code : ResultCode) {
                // A blank server message falls back to a fixed toast, so every failure here shows
                // some message, unlike loadServiceInfo.
                if (s.isNotBlank()) {
                    view?.showToast(s)
                } else {
                    view?.showToast("获取数据失败")
                }
                view?.hideLoading()
            }
        })
    }

    fun loadAssistantships(sponsorId : String, page : Int) {
        subscribe(api.getAssistantshipList(sponsorId, page),
                  { it ->
                      view?.setReceiveList(it.result, page == 1)
                  },
            object : ErrorCallback {
                override fun onError(msg : String, code : ResultCode) {
                    handleError(msg, code)
                }

                private fun handleError(s: String, code: ResultCode) {
                    // Failure shows no message. Instead the view receives a null list with the
                    // same first-page flag, for example true for page 1.
                    view.setReceiveList(null, page == 1)
                }
            })
    }

    fun confirmAssistantship(assistantshipId : String) {
        subscribe(api.confirmAssistantship(assistantshipId), ConfirmSuccessCallback, ConfirmErrorCallback)
    }
}
