package com.zero.xbzx.api.user

import com.zero.xbzx.api.user.model.LoginResult
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.login.model.UserInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/** The account service: SMS codes, password and code login, phone binding, login password, profile. */
interface AccountApi {

    /** Sends an SMS code to [phone]; [type] is login, bind or password. */
    @FormUrlEncoded
    @POST("xueba/auth/sms/send")
    fun sendSmsCode(@Field("phone") phone: String, @Field("type") type: String): Observable<ResultResponse<Boolean>>

    @FormUrlEncoded
    @POST("xueba/auth/login")
    fun login(@Field("phone") phone: String, @Field("password") password: String): Observable<ResultResponse<LoginResult>>

    /** Signs in with an SMS code; an unknown phone gets a new account. */
    @FormUrlEncoded
    @POST("xueba/auth/login/code")
    fun loginByCode(@Field("phone") phone: String, @Field("code") code: String): Observable<ResultResponse<LoginResult>>

    @POST("xueba/auth/logout")
    fun logout(): Observable<ResultResponse<Boolean>>

    @FormUrlEncoded
    @POST("xueba/auth/bindPhone")
    fun bindPhone(@Field("phone") phone: String, @Field("code") code: String): Observable<ResultResponse<UserInfo>>

    /** Sets the login password; one already set needs [oldPassword] or an SMS [code] of type password. */
    @FormUrlEncoded
    @POST("xueba/auth/password")
    fun setPassword(@FieldMap fields: Map<String, String>): Observable<ResultResponse<Boolean>>

    @GET("xueba/user/info")
    fun getUserInfo(): Observable<ResultResponse<UserInfo>>

    /** Saves the given profile fields (nickname, avatar, gender, education, province, birthday). */
    @FormUrlEncoded
    @POST("xueba/user/info")
    fun updateUserInfo(@FieldMap fields: Map<String, String>): Observable<ResultResponse<UserInfo>>
}
