package com.zero.xbzx.api.app.mode

import java.io.Serializable

/** The commercial splash shown at start: an image, the page it links to and how long it stays. */
class CommerInfo : Serializable {
    var imgUrl: String? = null
    var targetUrl: String? = null
    /** Seconds the splash stays. */
    var duration: Int = 0
}
