/*
 * Retrofit endpoint for adding a work; it posts the same CalligraphyInfo body to the same path as
 * CalligraphyEntryApi.addEntry.
 */
package com.zero.xbzx.module.calligraphy.data

import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface WorksApi {
    @POST("xueba/entry/add")
    fun addWork(@Body calligraphyInfo : CalligraphyInfo) : Observable<ResultResponse<CalligraphyInfo>>
}
