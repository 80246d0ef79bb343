/*
 * Describes one public-service activity and makes it Parcelable so it can be written to and
 * rebuilt from a Parcel. The Parcel constructor and writeToParcel share one field order: seven
 * strings, then five nullable numbers through writeValue and readValue, which keep null.
 */
package com.zero.xbzx.api.home

import android.os.Parcel
import android.os.Parcelable

/**
 * A public-service (公益助教) activity. [status]: 0 not started, 1 running, 2 completed, 3 ended.
 * Money in fen, [duration] the study minutes needed before applying.
 */
class PublicServiceConfig() : Parcelable {
    var id: String? = null
    var title: String? = null
    var initiator: String? = null
    var description: String? = null
    var requirement: String? = null
    var imgUrl: String? = null
    var shareUrl: String? = null
    var bonus: Long? = null
    var places: Long? = null
    var duration: Long? = null
    var expireTime: Long? = null
    var status: Int? = null

    /**
     * Must read in exactly the order writeToParcel writes; adding or moving a field on only one
     * side shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        title = parcel.readString()
        initiator = parcel.readString()
        description = parcel.readString()
        requirement = parcel.readString()
        imgUrl = parcel.readString()
        shareUrl = parcel.readString()
        // The cast to Long? keeps a null written by the sender as null rather than 0.
        bonus = parcel.readValue(Long::class.java.classLoader) as Long?
        places = parcel.readValue(Long::class.java.classLoader) as Long?
        duration = parcel.readValue(Long::class.java.classLoader) as Long?
        expireTime = parcel.readValue(Long::class.java.classLoader) as Long?
        status = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(initiator)
        dest.writeString(description)
        dest.writeString(requirement)
        dest.writeString(imgUrl)
        dest.writeString(shareUrl)
        dest.writeValue(bonus)
        dest.writeValue(places)
        dest.writeValue(duration)
        dest.writeValue(expireTime)
        dest.writeValue(status)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PublicServiceConfig> {
            override fun createFromParcel(parcel: Parcel) = PublicServiceConfig(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PublicServiceConfig>(size)
        }
    }
}
