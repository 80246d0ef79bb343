/*
 * Declares the Retrofit endpoint that posts an Assistantship as the request body and emits a
 * wrapped boolean result.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApplyPublicServiceApi {
    @POST("xueba/assistantship/apply")
    fun applyAssistantship(@Body assistantship: Assistantship): Observable<ResultResponse<Boolean>>
}
