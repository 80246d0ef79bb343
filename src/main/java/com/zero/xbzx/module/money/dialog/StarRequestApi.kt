package com.zero.xbzx.module.money.dialog

import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query

interface StarRequestApi {
    /**
     * All five arguments go as URL query parameters on a POST with no body.
     */
    @POST("payserver/stupay/starRequest")
    fun postStarRequest(
        @Query("groupId") groupId: String,
        @Query("subject") subject: String,
        @Query("teacher") teacher: String,
        @Query("type") type: Int,
        @Query("password") password: String
    ): Observable<ResultResponse<Boolean>>
}
