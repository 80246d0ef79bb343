/*
 * An RxJava mapping step that loadRecommendList applies to the recommendation response: it turns
 * each teacher's comma-separated subjects codes into subjectsTxt, changing the entities in place.
 * Teachers with null or blank subjects keep whatever subjectsTxt they already had.
 */
package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.user.model.enums.GradeAndSubject
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.functions.Function

object SubjectTextFormatter : Function<ResultResponse<ArrayList<ReportTeacherEntity>>, ResultResponse<ArrayList<ReportTeacherEntity>>> {
    override fun apply(it: ResultResponse<ArrayList<ReportTeacherEntity>>): ResultResponse<ArrayList<ReportTeacherEntity>> {
        it.result?.forEach { teacher ->
            if (!teacher.subjects.isNullOrBlank()) {
                teacher.subjects?.let { s ->
                    val ss = s.split(",").toTypedArray()
                    if (ss.isNotEmpty()) {
                        val sb = StringBuilder()
                        for (i in ss.indices) {
                            // Unknown codes add nothing. Known names are joined with "/", so for two
                            // known codes you get "NameA/NameB".
                            val subject = GradeAndSubject.getSubject(ss[i])
                            if (subject != null) {
                                if (sb.isNotEmpty()) sb.append("/")
                                sb.append(subject.name)
                            }
                        }
                        // When no code is known, subjectsTxt becomes an empty string, replacing
                        // any earlier value.
                        teacher.subjectsTxt = sb.toString()
                    }
                }
            }
        }
        // The same ResultResponse is returned, including when its result is null.
        return it
    }
}
