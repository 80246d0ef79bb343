/*
 * Retrofit GET endpoints for teacher evaluations. One returns statistics for a username and
 * subject as a ReportTeacherEntity, and the other returns a page of EvaluateInfo comments for a
 * username.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.studygroup.model.chat.EvaluateInfo
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface TeacherCommentApi {
    @GET("xueba/evaluate/teacherSampleStatistical")
    fun queryTeacherAnswerInfo(@Query("username")username : String,
                               @Query("subject")subject : String) : Observable<ResultResponse<ReportTeacherEntity>>
    /**
     * Retrofit takes the query names from the annotations, so the order of the Kotlin parameters
     * does not change the request.
     */
    @GET("xueba/evaluate/teacherComment/list")
    fun getTeacherCommentList(@Query("page")page : Int,
                              @Query("username")username : String) : Observable<ResultResponse<List<EvaluateInfo>>>
}
