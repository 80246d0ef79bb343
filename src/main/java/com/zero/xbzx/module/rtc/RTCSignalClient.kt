package com.zero.xbzx.module.rtc

import com.zero.xbzx.api.chat.model.entities.AoMessage
import com.zero.xbzx.module.login.model.UserPrefs
import java.util.UUID

/**
 * The video-call side of the student: whether a call is running (since [callStartTime]) and the
 * messages the call flow sends to a room, made with this user as their sender.
 */
class RTCSignalClient private constructor() {
    /** When the running call started (ms), 0 when there is none. */
    @Volatile
    var callStartTime: Long = 0

    /** How long the running call has lasted (ms), 0 when there is none. */
    fun getCallingTime(): Long = if (callStartTime > 0) System.currentTimeMillis() - callStartTime else 0

    /** A new chat text message (msgType 0) from this user, to fill in and store. */
    fun getAoMessage(): AoMessage = newMessage().apply { msgType = 0 }

    /** A new signalling message from this user; the caller sets its type and room. */
    fun getUser(): AoMessage = newMessage()

    private fun newMessage(): AoMessage = AoMessage().apply {
        messageId = UUID.randomUUID().toString()
        sender = UserPrefs.getUsername()
        createTime = System.currentTimeMillis()
    }

    companion object {
        private val INSTANCE = RTCSignalClient()

        @JvmStatic
        fun getInstance(): RTCSignalClient = INSTANCE
    }
}
