package com.zero.xbzx.api.money

import com.zero.xbzx.api.money.model.TeacherCardRecord
import com.zero.xbzx.api.pay.model.GiftCardRecord
import com.zero.xbzx.api.pay.model.VoucherInfo
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The student's gift cards, select-teacher cards and vouchers, page by page (from 1). */
interface BuyGiftRecordApi {

    @GET("xueba/giftcard/records")
    fun getGiftRecords(@Query("page") page: Int): Observable<ResultResponse<List<GiftCardRecord>>>

    /** Select-teacher cards that can still be used. */
    @GET("xueba/teacherCard/valid")
    fun getValidCardApi(@Query("page") page: Int): Observable<ResultResponse<List<TeacherCardRecord>>>

    /** Select-teacher cards that were used or expired. */
    @GET("xueba/teacherCard/lose")
    fun getLoseCardApi(@Query("page") page: Int): Observable<ResultResponse<List<TeacherCardRecord>>>

    @GET("xueba/voucher/list")
    fun queryMyVoucherList(@Query("page") page: Int): Observable<ResultResponse<List<VoucherInfo>>>

    @FormUrlEncoded
    @POST("xueba/voucher/delete")
    fun deleteVoucher(@Field("id") id: String): Observable<ResultResponse<Boolean>>
}
