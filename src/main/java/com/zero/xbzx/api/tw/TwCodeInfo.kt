package com.zero.xbzx.api.tw

import android.os.Parcel
import android.os.Parcelable

/**
 * The student's 学霸军体 package order. No [id] means nothing bought yet. [code] is the ticket
 * code shown as a QR code; [enable] is true while the ticket is unused and valid.
 */
class TwCodeInfo() : Parcelable {
    var id: String? = null
    var code: String? = null
    /** Price of one package, in fen. */
    var price: Int? = null
    var count: Int? = null
    /** Education code, see Grade. */
    var grade: String? = null
    var createTime: Long = 0
    var expireTime: Long = 0
    /** When the ticket was used; 0 while unused. */
    var updateTime: Long = 0
    var enable: Boolean = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        code = parcel.readString()
        price = parcel.readValue(Int::class.java.classLoader) as Int?
        count = parcel.readValue(Int::class.java.classLoader) as Int?
        grade = parcel.readString()
        createTime = parcel.readLong()
        expireTime = parcel.readLong()
        updateTime = parcel.readLong()
        enable = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(code)
        dest.writeValue(price)
        dest.writeValue(count)
        dest.writeString(grade)
        dest.writeLong(createTime)
        dest.writeLong(expireTime)
        dest.writeLong(updateTime)
        dest.writeByte(if (enable) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TwCodeInfo> {
            override fun createFromParcel(parcel: Parcel) = TwCodeInfo(parcel)
            override fun newArray(size: Int) = arrayOfNulls<TwCodeInfo>(size)
        }
    }
}
