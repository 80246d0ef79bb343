package com.zero.xbzx.api.chat.model.enums

/**
 * How a question or a thank-you was paid ([type] on the wire). 红星/蓝星 share their values with
 * [OrderType.红星]/[OrderType.蓝星], since star records carry the star in the same field.
 */
enum class PayWay(val type: Int) {
    提问次卡老(1),
    体验卡支付老(2),
    红星(3),
    蓝星(4),
    星星月卡(5),
    提问次卡(6),
    体验卡支付(7);
}
