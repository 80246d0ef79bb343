package com.zero.xbzx.api.pay.model

/** The student's super-VIP state; VIP while [expireTime] (ms) is after the server time. */
class VipUser {
    var expireTime: Long = 0
    /** Discount on coin recharges for VIPs, in 折 (9 = 10% off); 0 or less for none. */
    var discount: Int = 0
}
