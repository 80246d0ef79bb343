package com.zero.xbzx.module.course.presenter

import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** Video-course calls of the course screens. */
interface CourseApi {
    /** One course with its current play and like counts. */
    @GET("xueba/course/detail")
    fun getCourseDetail(@Query("id") id: String): Observable<ResultResponse<Course>>
}
