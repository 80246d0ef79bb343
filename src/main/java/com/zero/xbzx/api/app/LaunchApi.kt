package com.zero.xbzx.api.app

import com.zero.xbzx.api.app.mode.CommerInfo
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET

/** What the start screen asks the server. */
interface LaunchApi {

    /** The commercial splash to show now, or a null result when there is none. */
    @GET("xueba/config/commerInfo")
    fun commerInfo(): Observable<ResultResponse<CommerInfo>>
}
