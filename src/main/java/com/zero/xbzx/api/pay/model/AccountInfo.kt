package com.zero.xbzx.api.pay.model

/** The student's 学豆 account. Amounts are in hundredths (AmountFormatter shows 58800 as "588"). */
class AccountInfo {
    var amount: Int = 0
    /** The encoded pay password; blank while none is set. */
    var password: String? = null
    /** When the coins expire, "yyyy-MM-dd HH:mm:ss". */
    var expireTime: String? = null
}
