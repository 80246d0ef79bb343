/*
 * Retrofit form posts that add or remove a like. Each sends the type code and a username as form
 * fields and emits the server's Boolean wrapped in ResultResponse.
 */
package com.zero.xbzx.api

import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Liking teachers. [type] is the liker's role (2 student). */
interface MyTeacherApi {

    @FormUrlEncoded
    @POST("xueba/teacher/like")
    fun like(@Field("type") type: Int, @Field("username") username: String): Observable<ResultResponse<Boolean>>

    @FormUrlEncoded
    @POST("xueba/teacher/unlike")
    fun unLike(@Field("type") type: Int, @Field("username") username: String): Observable<ResultResponse<Boolean>>
}
