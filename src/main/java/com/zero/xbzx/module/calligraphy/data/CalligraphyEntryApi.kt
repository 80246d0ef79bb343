/*
 * Declares the Retrofit endpoint that posts a CalligraphyInfo entry as the request body and emits
 * the server's wrapped copy of the entry as an RxJava Observable.
 */
package com.zero.xbzx.module.calligraphy.data

import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface CalligraphyEntryApi {

    @POST("xueba/entry/add")
    fun addEntry(@Body calligraphyInfo: CalligraphyInfo) : Observable<ResultResponse<CalligraphyInfo>>
}
