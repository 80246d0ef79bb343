package com.zero.xbzx.api.question

import com.zero.xbzx.api.chat.model.StarConfig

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
    /** The star service (星星助学) switch, with its pay page in [starConfig]. */
    var isCallEnabled: Boolean = false
    var starConfig: StarConfig? = null
}
