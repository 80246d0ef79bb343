/*
 * Fetches one page of course play history and forwards it to the view. loadPlayHistory sends the
 * request through the base presenter's request helper. On success, a valid response passes its
 * course list and any other response passes null. On failure, the server message or a fallback
 * text is shown before the view is told to finish refreshing. The callbacks that reach the view
 * pass page == 1 so it can tell the first page from later ones.
 */
package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.home.view.CoursePlayRecordPresenter

class PlayHistoryPresenter : BasePresenter<CoursePlayRecordPresenter, PlayHistoryApi>() {

    override fun createApi(): PlayHistoryApi {
        return RetrofitHelper.create(PlayHistoryApi::class.java)
    }

    fun loadPlayHistory(page:Int){
        request(api.getPlayHistory(page), object : SuccessCallback<ResultResponse<List<Course>>>{
            override fun onSuccess(result: ResultResponse<List<Course>>) {
                view?.hideLoading()
                // A response that fails IntentUtils.isValid still reaches showCourses, but with
                // null instead of a list.
                if (IntentUtils.isValid(result)){
                    view.showCourses(result.result,page == 1)
                }else{
                    view?.showCourses(null,page == 1)
                }
            }

        }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode?) {
                if (!ex.isNullOrBlank())
                    view.showMessage(ex)
                else
                    view.showMessage("播放记录获取失败")
                view.finishRefresh(page == 1, code!!)
                view?.hideLoading()
            }
        })
    }
}
