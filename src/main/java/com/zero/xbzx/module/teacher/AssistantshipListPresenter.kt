/*
 * Loads one page of assistantships for a sponsor into a PublicServiceReceiveView. It has no
 * presenter-level api, since createApi returns null, and instead builds an AssistantshipApi from
 * RetrofitHelper on every call.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.module.chat.view.PublicServiceReceiveView

class AssistantshipListPresenter : BasePresenter<PublicServiceReceiveView, Any>() {
    override fun createApi(): Any? {
        return null
    }

    fun loadAssistantships(sponsorId: String, page: Int) {
        subscribe(RetrofitHelper.create(AssistantshipApi::class.java).getAssistantshipList(sponsorId, page),
                { it ->
                    view?.showData(it.result, page == 1)
                },
                object : ErrorCallback {
                    override fun onError(msg: String, code: ResultCode) {
                        handleError(msg, code)
                    }

                    private fun handleError(msg: String, code: ResultCode) {
                        if (msg.isNotBlank()) {
                            view?.showToast(msg)
                        }
                        // Success and failure both pass page == 1, so page 1 gives true and page 2
                        // gives false, and the view can tell a first load from a later one.
                        // Failure also passes the ResultCode.
                        view?.finishLoading(page == 1, code)
                    }
                })
    }
}
