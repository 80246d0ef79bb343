package com.zero.xbzx.api.user

import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserAuthApi {

    /** Sets the pay password; [password] comes encoded by PasswordEncoder. */
    @FormUrlEncoded
    @POST("xueba/user/payPassword")
    fun settingPayPassword(@Field("password") password: String): Observable<ResultResponse<Boolean>>

    /** Registers this device for push messages. [deviceType] 1 is Android. */
    @FormUrlEncoded
    @POST("xueba/user/pushInfo")
    fun putPushInfo(
        @Field("registrationId") registrationId: String,
        @Field("alias") alias: String,
        @Field("deviceType") deviceType: Int,
        @Field("model") model: String,
        @Field("version") version: String
    ): Observable<ResultResponse<Any>>
}
