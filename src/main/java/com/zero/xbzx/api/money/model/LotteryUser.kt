package com.zero.xbzx.api.money.model

/** The student's lottery state. */
class LotteryUser {
    /** Free draws left. */
    var count: Int = 0
    /** Points; a draw costs 5 once the free ones are used. */
    var points: Int = 0
    /** Whether the student shared the lottery today. */
    var isShared: Boolean = false
}
