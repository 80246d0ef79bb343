/*
 * Retrofit service with one paged GET for course play history, returned as an RxJava Observable
 * wrapped in ResultResponse.
 */
package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.okhttp.result.ResultResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface PlayHistoryApi {
    @GET("xueba/course/playHistory")
    fun getPlayHistory(@Query("page") page: Int): Observable<ResultResponse<List<Course>>>
}
