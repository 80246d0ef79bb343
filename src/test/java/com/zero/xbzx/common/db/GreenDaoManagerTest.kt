package com.zero.xbzx.common.db

import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.greendao.gen.StudyGroupDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GreenDaoManagerTest {

    @Test
    fun studyGroupIsStoredAndFoundByStudyId() {
        val session = GreenDaoManager.getInstance().daoSession
        val group = StudyGroup()
        group.studyId = "g-1"
        group.groupName = "一起作业"
        group.type = 200
        group.isJoin = true
        group.updateTime = 1000L
        session.studyGroupDao.insertOrReplace(group)
        group.updateTime = 2000L
        session.studyGroupDao.insertOrReplace(group)
        session.clear()

        val found = session.studyGroupDao.queryBuilder()
            .where(StudyGroupDao.Properties.StudyId.eq("g-1"))
            .list()
        assertEquals(1, found.size)
        assertEquals("一起作业", found[0].groupName)
        assertEquals(200, found[0].type)
        assertTrue(found[0].isJoin)
        assertEquals(2000L, found[0].updateTime)
    }
}
