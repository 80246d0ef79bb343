/*
 * Declares the Retrofit POST that claims the gift, passing education and groupId as query
 * parameters and returning a boolean result.
 */
package com.zero.xbzx.firstgift

import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query

interface PresentCardApi {

    @POST("xueba/group/presentCard")
    fun presentCard(@Query("education") education: String,
                    @Query("groupId") groupId: String):
            Observable<ResultResponse<Boolean>>
}
