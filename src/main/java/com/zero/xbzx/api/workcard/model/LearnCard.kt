package com.zero.xbzx.api.workcard.model

import java.io.Serializable

/** A question card (提问次卡) of the student. Passed as the "learn_card" list. */
class LearnCard : Serializable {
    var id: String? = null
    var title: String? = null
    /** Education code the card is for, see Grade. */
    var education: String? = null
    /** Questions left. */
    var count: Int = 0
    /** Questions the card started with. */
    var total: Int = 0
    var expireTime: Long = 0
}
