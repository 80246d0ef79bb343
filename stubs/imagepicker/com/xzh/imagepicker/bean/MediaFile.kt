// Stand-in for xzh imagepicker com.xzh.imagepicker.bean.MediaFile: one picked photo or video (the picker returns them as "selectItems").
package com.xzh.imagepicker.bean

import java.io.Serializable

class MediaFile(var path: String) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
