package com.zero.xbzx.api.home

/** The student's online-study report: rank among students and study time in minutes. */
class OnlineReportInfo {
    var ranking: Long = 0
    var duration: Long = 0
}
