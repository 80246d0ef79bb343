/*
 * Declares a Retrofit GET endpoint that returns entry info wrapped in ResultResponse as an RxJava
 * Observable.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET

interface CalligraphyApi {
    @GET("xueba/entry/info")
    fun getEntryInfo(): Observable<ResultResponse<CalligraphyInfo>>
}
