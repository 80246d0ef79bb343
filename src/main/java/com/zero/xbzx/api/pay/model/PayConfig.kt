package com.zero.xbzx.api.pay.model

/** A coin recharge offer. Amounts are in hundredths. */
class PayConfig {
    /** 1 tagged offer, 2 the invite offer. */
    var type: Int = 0
    /** Coins received. */
    var recharge: Int = 0
    /** Price paid, in fen. */
    var actualAmount: Int = 0
    /** Selection state of the recharge grid; not sent by the server. */
    @Transient
    @JvmField
    var isSelected: Boolean = false
}
