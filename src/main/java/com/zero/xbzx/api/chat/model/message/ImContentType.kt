package com.zero.xbzx.api.chat.model.message

/** Content types of study-group IM messages and group tasks; [code] is the value on the wire. */
enum class ImContentType(private val code: Int) {
    TalkMessage(0),
    TimeStudy(1),
    SignIn(2),
    TaskSign(3),
    TaskQuery(4),
    OverTakeSign(5);

    fun code(): Int = code
}
