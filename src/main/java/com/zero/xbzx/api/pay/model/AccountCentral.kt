package com.zero.xbzx.api.pay.model

/** Answer of PayApi.queryAccountAndVip: the coin account and, when asked for, the VIP state. */
class AccountCentral {
    var account: AccountInfo? = null
    var vipUser: VipUser? = null
}
