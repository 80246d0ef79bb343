package com.zero.xbzx.api.user.model.enums

import com.zero.xbzx.api.workcard.model.enums.PeopleRole
import com.zero.xbzx.api.workcard.model.enums.Subjects
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Callers cut codes apart: the first three characters of an education code are its stage
 * (UserInfoStore, OnlinePresenter), and a subject value is a stage code plus a subject code
 * (WorkTaskAdapter). The lookups must agree with that.
 */
@RunWith(RobolectricTestRunner::class)
class GradeCodesTest {
    @Test
    fun codesSplitIntoStageAndSubject() {
        val education = "2132"
        assertEquals("初二", Grade.getGradeName(education))
        assertEquals("初中", GradeValue.getGradeName(education.substring(0, 3)))
        assertEquals(PeopleRole.初中, PeopleRole.getPeople(education))

        val subjectValue = "21302"
        assertEquals("初中数学", GradeAndSubject.getSubjectName(subjectValue))
        assertEquals(Subjects.数学, Subjects.getSubject(subjectValue.substring(3)))

        Grade.values().forEach { assertEquals(it, Grade.getGrade(it.value)) }
        GradeAndSubject.values().forEach {
            val stage = GradeValue.getGradeName(it.value.substring(0, 3))
            val subject = Subjects.getSubject(it.value.substring(3))
            assertEquals(it.name, stage + subject!!.name)
        }
        assertNull(Grade.getGrade("9999"))
    }
}
