package com.zero.xbzx.download

import java.math.BigDecimal

/** Amounts are kept in hundredths (cents, 学豆/100): 58800 → "588", 58850 → "588.5", 5 → "0.05". */
object AmountFormatter {
    @JvmStatic
    fun format(amount: Number): String {
        val value = BigDecimal.valueOf(amount.toLong()).movePointLeft(2).stripTrailingZeros()
        return value.toPlainString()
    }
}
