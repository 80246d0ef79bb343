package com.zero.xbzx.api.money

import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GiftCardListApi {

    /**
     * Redeems a card key. The answer names what was received: "type" (1/3 coupon, 2 VIP,
     * 4 question card, 8/10/11 course, other coins) and "title".
     */
    @FormUrlEncoded
    @POST("xueba/giftcard/exchange")
    fun exchange(@Field("cdKey") cdKey: String): Observable<ResultResponse<Map<String, String>>>
}
