package com.zero.xbzx.api.chat.model.enums

/** Kinds of card/star use records ([value] on the wire). */
enum class OrderType(val value: Int) {
    支付(1),
    退款(2),
    红星(3),
    蓝星(4);

    companion object {
        /** The type with this value, or null for an unknown one. */
        @JvmStatic
        fun getOrderType(value: Int): OrderType? = values().firstOrNull { it.value == value }
    }
}
