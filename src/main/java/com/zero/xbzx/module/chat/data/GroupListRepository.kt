/*
 * Loads the current user's chat groups from the local GreenDao database for a list, newest update
 * first, filtered by a name keyword and paged by update time. queryGroups builds and runs the
 * group query, then passes each result to fillLastMessage. fillLastMessage adds the unread count
 * from the IM provider and the newest stored message for that group. The username is read once
 * when the repository is created, so each instance stays tied to the user who was logged in at
 * that moment.
 */
package com.zero.xbzx.module.chat.data

import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.enums.StudentStatus
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.greendao.gen.AoGroupDao
import com.zero.xbzx.greendao.gen.AoMessageDao
import com.zero.xbzx.module.evaluation.im.IMProvider
import com.zero.xbzx.module.group.list.GroupListLoader
import com.zero.xbzx.module.login.model.UserPrefs

class GroupListRepository : GroupListLoader() {
    private val groupDao = GreenDaoManager.getInstance().daoSession.aoGroupDao
    private val messageDao = GreenDaoManager.getInstance().daoSession.aoMessageDao
    /**
     * Read once at construction and reused by every query, so a user switch needs a new repository
     * instance.
     */
    private val username = UserPrefs.getUsername()

    override fun queryGroups(keyword: String, createTime: Long, limit: Int): List<AoGroup>? {
        // A createTime of zero or less asks for the first page. Otherwise only groups updated
        // strictly before createTime are returned, so passing the last item's UpdateTime, for
        // example 5000, yields the next page of groups updated before 5000.
        val list = if (createTime <= 0) {
            // A group matches only if all of these hold: it is not the notification group, it
            // belongs to this user, Method or Type is set, its name contains the keyword, and its
            // status is at least the resolved status.
            groupDao.queryBuilder().where(groupDao.queryBuilder().and(
                    AoGroupDao.Properties.GroupId.notEq("xb_notification_groupid"),
                    AoGroupDao.Properties.Username.eq(username),
                    groupDao.queryBuilder().or(AoGroupDao.Properties.Method.isNotNull,
                            AoGroupDao.Properties.Type.isNotNull),
                    AoGroupDao.Properties.GroupName.like("%$keyword%"),
                    AoGroupDao.Properties.Status.ge(StudentStatus.已经解决.status)
            )).orderDesc(AoGroupDao.Properties.UpdateTime).limit(limit).build().list()
        } else {
            groupDao.queryBuilder().where(groupDao.queryBuilder().and(
                    AoGroupDao.Properties.GroupId.notEq("xb_notification_groupid"),
                    AoGroupDao.Properties.Username.eq(username),
                    groupDao.queryBuilder().or(AoGroupDao.Properties.Method.isNotNull,
                            AoGroupDao.Properties.Type.isNotNull),
                    AoGroupDao.Properties.GroupName.like("%$keyword%"),
                    AoGroupDao.Properties.Status.ge(StudentStatus.已经解决.status),
                    AoGroupDao.Properties.UpdateTime.lt(createTime)
            )).orderDesc(AoGroupDao.Properties.UpdateTime).limit(limit).build().list()
        }

        // A null or empty result is returned as it is, with nothing to decorate.
        if (list.isNullOrEmpty()) {
            return list
        }

        for (group in list) {
            fillLastMessage(group)
        }

        return list
    }

    private fun fillLastMessage(group: AoGroup?) {
        if (group == null) {
            return
        }

        // The unread count comes from the IM provider, not from the local message table.
        group.newMessageCount = IMProvider.getInstance().getUnreadCount(group.groupId)
        // 取该会话最新的一条消息
        val message = messageDao.queryBuilder().where(AoMessageDao.Properties.GroupId.eq(group.groupId))
                .orderDesc(AoMessageDao.Properties.CreateTime).limit(1).build().unique()

        // When the group has no stored message, lastMessage keeps whatever value the entity
        // already held.
        if (message != null) {
            group.lastMessage = message
        }
    }
}
