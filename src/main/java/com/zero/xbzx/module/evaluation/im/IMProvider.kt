package com.zero.xbzx.module.evaluation.im

import android.os.Handler
import android.os.Looper
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.entities.AoMessage
import com.zero.xbzx.common.db.GreenDaoManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app side of the question chats: unread counts per group, the stored messages and groups, and the
 * listeners of the question lists, told on the main thread when a group gets a message or is deleted.
 */
class IMProvider private constructor() {
    val unreadMap: MutableMap<String, Int> = ConcurrentHashMap()
    private val registry = ListenerRegistry()
    private val groupCache = GroupCache()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getUnreadCount(groupId: String?): Int = if (groupId == null) 0 else unreadMap[groupId] ?: 0

    fun getListenerRegistry(): ListenerRegistry = registry

    fun getGroupCache(): GroupCache = groupCache

    /** Stores [message], counts it unread in its group and tells the listeners that the group changed. */
    fun saveMessage(message: AoMessage) {
        val session = GreenDaoManager.getInstance().daoSession
        session.aoMessageDao.insertOrReplace(message)
        val groupId = message.groupId ?: return
        unreadMap[groupId] = getUnreadCount(groupId) + 1
        val group = session.aoGroupDao.load(groupId) ?: return
        group.lastMessage = message
        group.newMessageCount = unreadMap[groupId] ?: 0
        registry.dispatch { it.onGroupUpdated(group) }
    }

    inner class ListenerRegistry {

        private val listeners = CopyOnWriteArrayList<GroupDataCallback<AoGroup>>()

        fun addListener(listener: GroupDataCallback<AoGroup>) {
            if (!listeners.contains(listener)) listeners.add(listener)
        }

        fun removeListener(listener: GroupDataCallback<AoGroup>) {
            listeners.remove(listener)
        }

        internal fun dispatch(action: (GroupDataCallback<AoGroup>) -> Unit) {
            mainHandler.post { listeners.forEach(action) }
        }
    }

    /** The stored question groups; removing one deletes it with its unread count and tells the listeners. */
    inner class GroupCache {
        fun get(groupId: String): AoGroup? = GreenDaoManager.getInstance().daoSession.aoGroupDao.load(groupId)

        fun remove(groupId: String?): AoGroup? {
            val group = groupId?.let { get(it) } ?: return null
            GreenDaoManager.getInstance().daoSession.aoGroupDao.delete(group)
            unreadMap.remove(groupId)
            registry.dispatch { it.onGroupDeleted(group) }
            return group
        }
    }

    companion object {
        private val INSTANCE = IMProvider()

        @JvmStatic
        fun getInstance(): IMProvider = INSTANCE
    }
}
