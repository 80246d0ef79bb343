package com.zero.xbzx.api.question

/** One line of the "questions being answered" marquee. */
class QuestionNoticeInfo {
    var content: String = ""
}
