package com.zero.xbzx.api.tw

/**
 * The 学霸军体 package offer: price in fen, the percent still paid when buying 2 ([firstDiscount])
 * and 3 or more ([secondDiscount]), and the poster page.
 */
class TwConfig {
    var price: Int? = null
    var firstDiscount: Int? = null
    var secondDiscount: Int? = null
    var contentUrl: String? = null
}
