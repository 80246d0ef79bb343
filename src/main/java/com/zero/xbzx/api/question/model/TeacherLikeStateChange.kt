package com.zero.xbzx.api.question.model

/**
 * Payload of the "event_like_state_update" bus event. [type] names the screen that changed it
 * (1 online page, 2 liked-teacher list, 3 teacher page).
 */
class TeacherLikeStateChange(val type: Int, val userId: String, val isFavor: Boolean)
