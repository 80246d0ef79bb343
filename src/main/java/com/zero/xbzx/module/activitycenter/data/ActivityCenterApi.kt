package com.zero.xbzx.module.activitycenter.data

import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.login.model.ConvertIntegralBean
import com.zero.xbzx.module.login.model.SignInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/** The check-in screen's calls besides those of StudentAnswerApi: the points shop, the point tasks; and the lottery's. */
interface ActivityCenterApi {
    /** The goods that can be exchanged for points. */
    @GET("xueba/integral/goods")
    fun integralGoods(): Observable<ResultResponse<List<ConvertIntegralBean>>>

    /** Receives the points of a finished task (17 bind phone, 18 complete profile); answers the new points row. */
    @FormUrlEncoded
    @POST("xueba/sign/task")
    fun receiveTask(@Field("id") id: String): Observable<ResultResponse<SignInfo.SignInfoBean>>

    /** The lottery's state: chances, points, prizes, latest winners. */
    @GET("xueba/lottery/info")
    fun lotteryInfo(): Observable<ResultResponse<LotteryInfo>>

    /** Draws once (a free chance, else 5 points); answers the prize's index and the new counts. */
    @POST("xueba/lottery/draw")
    fun lotteryDraw(): Observable<ResultResponse<LotteryDraw>>
}
