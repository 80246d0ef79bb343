/*
 * Retrofit declarations for two parameterless twcode GET endpoints, info and config. Each emits
 * its body wrapped in a ResultResponse.
 */
package com.zero.xbzx.module.twcode

import com.zero.xbzx.api.tw.TwCodeInfo
import com.zero.xbzx.api.tw.TwConfig
import com.zero.xbzx.common.okhttp.result.ResultResponse

import io.reactivex.Observable

import retrofit2.http.GET

interface TwApi {

    @GET("payserver/twcode/info")
    fun getCodeInfo(): Observable<ResultResponse<TwCodeInfo>>

    @GET("payserver/twcode/config")
    fun getConfig(): Observable<ResultResponse<TwConfig>>
}
