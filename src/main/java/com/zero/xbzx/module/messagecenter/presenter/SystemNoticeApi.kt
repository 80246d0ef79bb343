package com.zero.xbzx.module.messagecenter.presenter

import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** A system notice to the student: [createTime] in ms. */
class SystemNotice {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var createTime: Long = 0
}

interface SystemNoticeApi {
    /** The student's system notices, newest first, 20 a page. */
    @GET("xueba/notice/system")
    fun getSystemNotices(@Query("page") page: Int): Observable<ResultResponse<List<SystemNotice>>>
}
