/*
 * Loads one page of home remarks of a given type and passes the groups to HomeWorkListView, with
 * page == 1 flagging the first page. The request goes through a freshly created WorkListApi rather
 * than the one from createApi. A failure shows any non-blank server message as a toast. It then
 * calls showError with the same first-page flag and the result code.
 */
package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.chat.model.RemarksGroup
import com.zero.xbzx.api.money.WorkListApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.home.view.HomeWorkListView

class WorkListPresenter:BasePresenter<HomeWorkListView,WorkListApi>() {
    override fun createApi(): WorkListApi {
        return RetrofitHelper.create(WorkListApi::class.java)
    }
    fun loadHomeRemarks(page:Int,type:String){
        request(RetrofitHelper.create(WorkListApi::class.java).homeRemarks(page,type), object : SuccessCallback<ResultResponse<List<RemarksGroup>>>{
            override fun onSuccess(result: ResultResponse<List<RemarksGroup>>) {
                // The list reaches the view as received, without the validity check used in the
                // play-history presenter.
                view.showRemarks(result.result,page == 1)
            }

        }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode?) {
                if (!ex.isNullOrBlank())
                    ToastUtils.show(ex)
                view?.showError(page == 1,code!!)
            }

        })
    }
}
