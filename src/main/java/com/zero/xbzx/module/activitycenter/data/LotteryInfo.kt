package com.zero.xbzx.module.activitycenter.data

import com.zero.xbzx.api.money.model.LotteryGoods
import com.zero.xbzx.api.money.model.LotteryUser

/** The lottery screen's state: the student's chances and points, the 8 prizes, the latest winners. */
class LotteryInfo {
    var user: LotteryUser? = null
    var goods: List<LotteryGoods>? = null
    var notices: List<String>? = null
}

/** One draw: [angle] is the index of the prize won among the 8, [user] the counts after it. */
class LotteryDraw {
    var angle: Int = -1
    var user: LotteryUser? = null
}
