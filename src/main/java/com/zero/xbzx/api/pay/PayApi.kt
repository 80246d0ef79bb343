package com.zero.xbzx.api.pay

import com.zero.xbzx.api.chat.model.entities.PayOrder
import com.zero.xbzx.api.pay.model.AccountCentral
import com.zero.xbzx.api.pay.model.PayConfig
import com.zero.xbzx.api.workcard.model.LearnCard
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PayApi {

    /** The coin account, with the VIP state when [vip] is true. */
    @GET("xueba/pay/account")
    fun queryAccountAndVip(@Query("vip") vip: Boolean): Observable<ResultResponse<AccountCentral>>

    /** The student's question cards. */
    @GET("xueba/pay/learnCards")
    fun mYCardList(): Observable<ResultResponse<List<LearnCard>>>

    /** The id of one usable select-teacher card, or null/blank when the student has none. */
    @GET("xueba/pay/teacherCard")
    fun getOneTeacherCard(): Observable<ResultResponse<String>>

    /** The coin recharge offers (type 2 are the invite offers). */
    @GET("xueba/pay/configs")
    fun getPayConfigs(): Observable<ResultResponse<List<PayConfig>>>

    /** Use records, 10 a page from 1: [type] 1 question cards, 2 stars. */
    @GET("xueba/pay/records")
    fun getUseRecords(@Query("page") page: Int, @Query("type") type: Int): Observable<ResultResponse<List<PayOrder>>>

    /** Opens an unpaid order for real-money payment ([way] 1 WeChat, 2 Alipay); answers its id. */
    @FormUrlEncoded
    @POST("xueba/pay/order")
    fun createOrder(
        @Field("type") type: Int,
        @Field("amount") amount: String,
        @Field("number") number: String,
        @Field("count") count: Int,
        @Field("education") education: String,
        @Field("way") way: Int
    ): Observable<ResultResponse<String>>

    /** Whether the order has been paid. */
    @GET("xueba/pay/order")
    fun isOrderPaid(@Query("orderId") orderId: String): Observable<ResultResponse<Boolean>>
}
