package com.zero.xbzx.api.question

/** The student's miscellaneous settings (UserInfoApi.studentMisc). */
class FreeQuestion {
    /** The answer methods on offer, cached as Constants.SUNDRY_LIST. */
    var methodInfos: List<Any>? = null
    var isLearnCard: Boolean = false
    var isLottery: Boolean = false
    var remarksDesc: String? = null
    var remarksTime: String? = null
    var isStudentToTeacher: Boolean = false
    var isStudentToStudent: Boolean = false
    /** Version of the word list; a higher one than stored is downloaded. */
    var lexicon: Int = 0
    var reportUrl: String? = null
    var introduction: String? = null
}
