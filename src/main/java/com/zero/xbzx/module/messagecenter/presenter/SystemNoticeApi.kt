package com.zero.xbzx.module.messagecenter.presenter

import com.zero.xbzx.api.user.model.SystemNotify
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** A system notice to the student: [createTime] in ms; [type] [KNOWLEDGE] is a knowledge push (remark, remark2, bizId). */
class SystemNotice : SystemNotify() {
    var id: String? = null
    var type = 0
    var title: String? = null
    var content: String? = null
    var createTime: Long = 0

    companion object {
        const val KNOWLEDGE = 1
    }
}

interface SystemNoticeApi {
    /** The student's system notices, newest first, 20 a page. */
    @GET("xueba/notice/system")
    fun getSystemNotices(@Query("page") page: Int): Observable<ResultResponse<List<SystemNotice>>>
}
