package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.user.model.enums.GradeAndSubject
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.functions.Function

/**
 * This is the same subjects-to-subjectsTxt rewrite as SubjectTextMapper, but typed for a non-null
 * list, which is what the recommend list uses.
 */
object SubjectTextFormatter : Function<ResultResponse<ArrayList<ReportTeacherEntity>>, ResultResponse<ArrayList<ReportTeacherEntity>>> {
    override fun apply(it: ResultResponse<ArrayList<ReportTeacherEntity>>): ResultResponse<ArrayList<ReportTeacherEntity>> {
        // Each teacher is changed in place, and the response object passed in is the one returned.
        it.result?.forEach { teacher ->
            if (!teacher.subjects.isNullOrBlank()) {
                teacher.subjects?.let { s ->
                    val ss = s.split(",").toTypedArray()
                    if (ss.isNotEmpty()) {
                        val sb = StringBuilder()
                        for (i in ss.indices) {
                            // Unknown codes add nothing. Every known code except the last gets a
                            // trailing "/", so for two known codes you get "NameA/NameB".
                            val subject = GradeAndSubject.getSubject(ss[i])
                            if (subject != null) {
                                sb.append(subject.name)
                                if (i < ss.size - 1) sb.append("/")
                            }
                        }
                        teacher.subjectsTxt = sb.toString()
                    }
                }
            }
        }
        return it
    }
}
