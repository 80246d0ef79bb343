package com.zero.xbzx.api.home

import com.zero.xbzx.api.chat.model.Assistantship

/**
 * The state of one public-service activity for the student: the activity itself, how many places
 * are taken, and the student's own application when there is one.
 */
class MyPublicSerViceInfo {
    var sponsor: PublicServiceConfig? = null
    var users: Long? = null
    var assistantship: Assistantship? = null
}
