package com.zero.xbzx.api.money.model

/**
 * A prize of the lottery wheel. [type]: 1 coupon, 2 VIP time card, 3 select-teacher card,
 * 4 question card, 5 points, 6 and 7 physical prizes.
 */
class LotteryGoods {
    var type: Int = 0
    var title: String? = null
}
