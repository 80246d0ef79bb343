package com.zero.xbzx.api.user.model

import java.io.Serializable

/** A system notification. [bizId] is the id of the course it points to, when it points to one. */
open class SystemNotify : Serializable {
    var remark: String? = null
    var remark2: String? = null
    var bizId: String? = null
}
