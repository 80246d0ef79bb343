package com.zero.xbzx.api.question

import com.zero.xbzx.api.chat.model.entities.AskResult
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.login.model.SignInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface StudentAnswerApi {

    /** Today's check-in state, the calendar and the points shop. */
    @GET("xueba/sign/info")
    fun signinfo(): Observable<ResultResponse<SignInfo>>

    /** Checks in for today. */
    @FormUrlEncoded
    @POST("xueba/sign/go")
    fun signinfoGo(@Field("education") education: String): Observable<ResultResponse<SignInfo>>

    /** Exchanges points for the goods with this id. */
    @FormUrlEncoded
    @POST("xueba/integral/convert")
    fun convertCommodity(@Field("id") id: String): Observable<ResultResponse<Boolean>>

    /** Asks a question with its pictures (comma-joined URLs), to a chosen teacher if any: the new question group. */
    @FormUrlEncoded
    @POST("xueba/question/ask")
    fun askQuestion(
        @Field("education") education: String?, @Field("subjectvalue") subject: String?,
        @Field("imageUrls") imageUrls: String?, @Field("teacher") teacher: String?
    ): Observable<ResultResponse<AskResult>>
}
