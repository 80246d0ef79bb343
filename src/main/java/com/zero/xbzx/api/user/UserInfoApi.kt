package com.zero.xbzx.api.user

import com.zero.xbzx.api.question.FreeQuestion
import com.zero.xbzx.api.question.QuestionNoticeInfo
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET

interface UserInfoApi {

    @GET("xueba/user/studentMisc")
    fun studentMisc(): Observable<ResultResponse<FreeQuestion>>

    /** The push registration id the server holds for this account (the last device logged in). */
    @GET("xueba/user/jpushId")
    fun jpushId(): Observable<ResultResponse<String>>

    /** Notices of questions being answered now, for the home marquee. */
    @GET("xueba/question/underway")
    fun getQuestionUnderway(): Observable<ResultResponse<MutableList<QuestionNoticeInfo>>>
}
