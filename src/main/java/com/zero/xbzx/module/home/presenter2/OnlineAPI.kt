package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.activity.mode.StudyGroupMore
import com.zero.xbzx.api.app.mode.Action
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.api.home.OnlineReportInfo
import com.zero.xbzx.api.home.PublicServiceConfig
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The Online (在线) tab's server calls. The "Anonymous" variants serve a visitor who is not logged in. */
interface OnlineAPI {
    /** The top banner entries of the home page. */
    @GET("xueba/home/studyGroups")
    fun getStudyGroups(): Observable<ResultResponse<List<Action>>>

    /** Activity entries for the student's education code. */
    @GET("xueba/home/actions")
    fun getActionList(@Query("education") education: String?): Observable<ResultResponse<List<Action>>>

    @GET("xueba/home/actionsOpen")
    fun getAnonymousActionList(): Observable<ResultResponse<List<Action>>>

    /** Recommended video courses of a grade; [sort] "0" = by recommendation. */
    @GET("xueba/course/recommend")
    fun getRecommendCourses(
        @Query("grade") grade: String, @Query("page") page: Int, @Query("sort") sort: String
    ): Observable<ResultResponse<List<Course>>>

    @GET("xueba/course/recommendOpen")
    fun getAnonymousRecommendCourses(
        @Query("grade") grade: String, @Query("page") page: Int, @Query("sort") sort: String
    ): Observable<ResultResponse<List<Course>>>

    /** The teacher showcase (名师风采), with the student's own like state. */
    @GET("xueba/home/teachers")
    fun getTeacherReports(): Observable<ResultResponse<List<ReportTeacherEntity>>>

    @GET("xueba/home/teachersOpen")
    fun getAnonymousTeacherReports(): Observable<ResultResponse<List<ReportTeacherEntity>>>

    @GET("xueba/publicService/list")
    fun getPublicServices(): Observable<ResultResponse<List<PublicServiceConfig>>>

    /** Running group tasks (study plans) for the student's education code. */
    @GET("xueba/study/slideshow")
    fun slideshowApi(@Query("education") education: String?): Observable<ResultResponse<List<RecommendInfo>>>

    @GET("xueba/study/slideshowOpen")
    fun slideshowMous(@Query("education") education: String?): Observable<ResultResponse<List<RecommendInfo>>>

    /** The student's ranking and online study minutes. */
    @GET("xueba/home/onlineReport")
    fun getOnlineReport(): Observable<ResultResponse<OnlineReportInfo>>

    /** A study group with whether the student has joined it. */
    @GET("xueba/study/more")
    fun myGroupMoreById(@Query("studyId") studyId: String?): Observable<ResultResponse<StudyGroupMore>>
}
