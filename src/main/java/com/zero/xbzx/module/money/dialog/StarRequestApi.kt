package com.zero.xbzx.module.money.dialog

import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface StarRequestApi {
    /**
     * The first four arguments go as URL query parameters; the password goes in the form body,
     * out of the URL.
     */
    @FormUrlEncoded
    @POST("payserver/stupay/starRequest")
    fun postStarRequest(
        @Query("groupId") groupId: String,
        @Query("subject") subject: String,
        @Query("teacher") teacher: String,
        @Query("type") type: Int,
        @Field("password") password: String
    ): Observable<ResultResponse<Boolean>>
}
