package com.zero.xbzx.api.pay.model

import java.io.Serializable

/** A gift card on sale. Passed to the card page as "gift_card_info". */
class GiftGoods : Serializable {
    var title: String? = null
    /** Card design; style % 8 picks one of four. */
    var style: Int = 0
    /** Price in fen. */
    var price: Int = 0
    /** Coins on the card, in hundredths. */
    var value: Int = 0
    var expireTime: String? = null
    var wishes: String? = null
}
