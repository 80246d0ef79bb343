package com.zero.xbzx.api.pay.model

import java.io.Serializable

/** A gift card the student bought or received. Passed to the share page as "gift_card_info". */
class GiftCardRecord : Serializable {
    var cdKey: String? = null
    /** Card design; style % 8 picks one of four. */
    var style: Int = 0
    /** 0 usable, 1 redeemed, 2 expired. */
    var status: Int = 0
    /** Price in fen. */
    var price: Int = 0
    /** Coins on the card, in hundredths. */
    var value: Int = 0
    /** 1 when it was received as a present rather than bought. */
    var present: Int = 0
    var createTime: Long = 0
    var usedTime: Long = 0
    var expireTime: Long = 0
}
