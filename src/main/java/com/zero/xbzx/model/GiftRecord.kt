/*
 * Holds a label, value, timestamp and extra, all nullable and mutable.
 */
package com.zero.xbzx.model

class GiftRecord {

    var label: String? = null
    var value: String? = null
    var timestamp: Long? = null
    var extra: String? = null
}
