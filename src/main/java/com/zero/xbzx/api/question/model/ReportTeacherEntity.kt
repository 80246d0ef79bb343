package com.zero.xbzx.api.question.model

import java.io.Serializable

/**
 * A teacher as the teacher lists and the teacher page show them. Passed between screens as
 * "teacher_info" / "question_select_teacher_info".
 */
class ReportTeacherEntity : Serializable {
    var username: String = ""
    var nickname: String? = null
    var avatar: String? = null
    /** 0 and 2 busy, 1 idle. */
    var status: Int = 0
    /** Comma-separated GradeAndSubject codes. */
    var subjects: String? = null
    /** The subjects as names joined with "/", filled in by the app from [subjects]. */
    var subjectsTxt: String? = null
    /** Comma-separated labels. */
    val labels: String? = null
    /** Share of good ratings, in percent. */
    var praiseRatio: Int = 0
    /** Average rating, 0 to 5. */
    var average: Double = 0.0
    /** How many students like this teacher ("再次相遇"). */
    var meetagain: Long = 0
    /** How many questions the teacher answered. */
    var answer: Long = 0
    /** Whether the current student likes this teacher. */
    var isFavor: Boolean = false
    /** How often this teacher answered the current student. */
    var meetCount: Int = 0
    var favorCount: Int = 0

    /** One teacher per username (the liked and recommended lists are compared with contains). */
    override fun equals(other: Any?): Boolean = other is ReportTeacherEntity && other.username == username

    override fun hashCode(): Int = username.hashCode()
}

