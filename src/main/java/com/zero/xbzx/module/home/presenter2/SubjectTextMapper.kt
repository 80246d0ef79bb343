/*
 * The same code-to-name conversion as SubjectTextFormatter, typed for the nullable favourites list
 * that loadFavourList maps. Each teacher's subjects codes become subjectsTxt in place, and the
 * response object itself is returned.
 */
package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.user.model.enums.GradeAndSubject
import com.zero.xbzx.common.okhttp.result.ResultResponse
import io.reactivex.functions.Function

object SubjectTextMapper : Function<ResultResponse<ArrayList<ReportTeacherEntity>?>, ResultResponse<ArrayList<ReportTeacherEntity>?>> {
    override fun apply(it: ResultResponse<ArrayList<ReportTeacherEntity>?>): ResultResponse<ArrayList<ReportTeacherEntity>?> {
        it.result?.forEach {
            if (!it.subjects.isNullOrBlank()) {
                val ss = it.subjects?.split(",")?.toTypedArray()
                if (!ss.isNullOrEmpty()) {
                    val sb = StringBuilder()
                    for (i in ss.indices) {
                        val subject = GradeAndSubject.getSubject(ss[i])
                        if (subject != null) {
                            // "/" goes in only after a known name, so for codes a,b where only b
                            // is known the text is "NameB" with no leading slash.
                            if (sb.isNotEmpty()) sb.append("/")
                            sb.append(subject.name)
                        }
                    }
                    it.subjectsTxt = sb.toString()
                }
            }
        }
        return it
    }
}
