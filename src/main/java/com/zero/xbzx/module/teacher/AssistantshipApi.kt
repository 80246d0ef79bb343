/*
 * Retrofit endpoints for assistantship data: service info and paged lists are fetched per sponsor
 * id, a Long duration is fetched without parameters, and a confirmation is posted by assistantship
 * id.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.api.home.MyPublicSerViceInfo
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AssistantshipApi {
    @GET("xueba/assistantship/info")
    fun getServiceInfo(@Query("sponsorId") sponsorId: String): Observable<ResultResponse<MyPublicSerViceInfo>>

    @GET("xueba/assistantship/duration")
    fun getDuration(): Observable<ResultResponse<Long>>

    @POST("xueba/assistantship/sureFlag")
    fun confirmAssistantship(@Query("assistantshipId") assistantshipId: String) : Observable<ResultResponse<Boolean>>

    /**
     * The page number is sent as a query parameter; callers treat page 1 as the first page.
     */
    @GET("xueba/assistantship/list")
    fun getAssistantshipList(@Query("sponsorId") sponsorId: String,
                             @Query("page") page : Int) : Observable<ResultResponse<List<Assistantship>>>
}
