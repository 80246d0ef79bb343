package com.zero.xbzx.api.money.model

/** A select-teacher card (选师卡) of the student. */
class TeacherCardRecord {
    var id: String = ""
    var expireTime: Long = 0
    /** Whether the card can still be used. */
    var isEnable: Boolean = false
}
