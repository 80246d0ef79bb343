package com.zero.xbzx.api.pay.model

/** The goods on sale in the gift-card centre. */
class GoodsInfo {
    var giftGoods: List<GiftGoods> = emptyList()
}
