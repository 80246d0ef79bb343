package com.zero.xbzx.api.pay.model

/** A voucher that lowers the price of a question. */
class VoucherInfo {
    var id: String = ""
    /** Value in hundredths of a coin. */
    var amount: Int = 0
}
