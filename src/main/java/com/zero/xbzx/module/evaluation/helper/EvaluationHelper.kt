package com.zero.xbzx.module.evaluation.helper

import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.greendao.gen.AoGroupDao
import com.zero.xbzx.module.login.model.UserPrefs
import org.greenrobot.greendao.query.QueryBuilder

/**
 * The user's question groups as stored locally, and their rating state: a group whose question is
 * finished (status >= 100) and that the student has not rated yet (scomment == 0) counts as unread.
 * Group types as the list screens use them: 1 = asked questions (method 1, 2, 4), 2 = study together
 * (method 3), anything else = all.
 */
object EvaluationHelper {

    private fun dao(): AoGroupDao = GreenDaoManager.getInstance().daoSession.aoGroupDao

    private fun QueryBuilder<AoGroup>.ofType(type: Int): QueryBuilder<AoGroup> {
        when (type) {
            1 -> where(AoGroupDao.Properties.Method.`in`("1", "2", "4"))
            2 -> where(AoGroupDao.Properties.Method.eq("3"))
        }
        return this
    }

    private fun QueryBuilder<AoGroup>.ofUser(): QueryBuilder<AoGroup> {
        val username = UserPrefs.getUsername()
        if (!username.isNullOrEmpty()) where(AoGroupDao.Properties.Username.eq(username))
        return this
    }

    /** Up to [limit] groups of [type], newest first, older than [updateTime] (0 = from the newest). */
    @JvmStatic
    @JvmOverloads
    fun loadGroups(updateTime: Long, limit: Int, type: Int = 0): MutableList<AoGroup> {
        val query = dao().queryBuilder().ofUser().ofType(type)
        if (updateTime > 0) query.where(AoGroupDao.Properties.UpdateTime.lt(updateTime))
        return query.orderDesc(AoGroupDao.Properties.UpdateTime).limit(limit).list()
    }

    @JvmStatic
    @JvmOverloads
    fun queryGroups(lastItemUpdateTime: Long, limit: Int, type: Int = 0): MutableList<AoGroup>? =
        loadGroups(lastItemUpdateTime, limit, type)

    @JvmStatic
    @JvmOverloads
    fun queryGroups(lastItemUpdateTime: Long, limit: Long, type: Int = 0): MutableList<AoGroup>? =
        loadGroups(lastItemUpdateTime, limit.toInt(), type)

    /** Keeps the local rating of [group] when the server copy of it replaces the stored one. */
    @JvmStatic
    fun prepareGroup(dao: AoGroupDao, group: AoGroup) {
        val id = group.groupId ?: return
        val stored = dao.load(id) ?: return
        if (stored.scomment == 1) group.scomment = 1
    }

    /** Stores [group], keeping its local rating. */
    @JvmStatic
    fun saveAoGroup(dao: AoGroupDao, group: AoGroup) {
        prepareGroup(dao, group)
        dao.insertOrReplace(group)
    }

    /** Marks [group] as rated and stores it. */
    @JvmStatic
    fun saveTeacherEval(dao: AoGroupDao, group: AoGroup) {
        group.scomment = 1
        dao.insertOrReplace(group)
    }

    /** Puts a teacher's new avatar on the stored groups that this teacher answers. */
    @JvmStatic
    fun updateUserInfo(nickname: String?, avatar: String?, username: String?) {
        if (username.isNullOrEmpty() || avatar.isNullOrEmpty()) return
        val dao = dao()
        val groups = dao.queryBuilder().where(AoGroupDao.Properties.Recevier.eq(username)).list()
        for (group in groups) group.avatar = avatar
        if (groups.isNotEmpty()) dao.updateInTx(groups)
    }

    private fun unrated(type: Int): Int =
        dao().queryBuilder().ofUser().ofType(type)
            .where(AoGroupDao.Properties.Status.ge(100), AoGroupDao.Properties.Scomment.eq(0))
            .buildCount().count().toInt()

    /** Finished groups of all types that are not rated yet. */
    @JvmStatic
    fun unreadCount(): Int = unrated(0)

    /** Finished study-together groups that are not rated yet. */
    @JvmStatic
    fun getUnreadCount(): Int = unrated(2)

    @JvmStatic
    fun getTogetherUnreadCount(): Int = unrated(2)

    /** Finished question groups that are not rated yet. */
    @JvmStatic
    fun getStudyUnreadCount(): Int = unrated(1)
}
