/*
 * Holds one order's number, amount and pay type on its way from the web page to the pay dialog.
 */
package com.zero.xbzx.module.h5

class PayInfo {

    var number: String? = null

    var amount: Int? = null

    var payType: Int? = null

}
