package com.zero.xbzx.api.money

import com.zero.xbzx.api.chat.model.RemarksGroup
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface WorkListApi {

    /** The student's homework-correction orders of this type, 8 a page (from 1). */
    @GET("xueba/remarks/home")
    fun homeRemarks(@Query("page") page: Int, @Query("type") type: String): Observable<ResultResponse<List<RemarksGroup>>>

    /** One homework-correction order of the student. */
    @GET("xueba/remarks/detail")
    fun remarksDetail(@Query("groupId") groupId: String): Observable<ResultResponse<RemarksGroup>>

}
