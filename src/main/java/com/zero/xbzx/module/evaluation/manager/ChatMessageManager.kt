package com.zero.xbzx.module.evaluation.manager

import com.zero.xbzx.api.chat.model.message.StudyGroupChatMessage
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus

/** Hands a study-group message the app itself sent to the screens showing that group (bus event [EVENT_GROUP_MESSAGE]). */
class ChatMessageManager private constructor() {
    fun saveMessage(message: StudyGroupChatMessage) {
        EventBus.getInstance().post(BusEvent(EVENT_GROUP_MESSAGE, message))
    }

    companion object {
        const val EVENT_GROUP_MESSAGE = "study_group_message"
        private val INSTANCE = ChatMessageManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
