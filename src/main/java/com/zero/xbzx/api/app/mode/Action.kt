package com.zero.xbzx.api.app.mode

/**
 * An activity entry of the home page. [type]: 0 web page, 2 video, 12 overtaking poster; others
 * are not handled by this version.
 */
class Action {
    var type: Int = 0
    var title: String? = null
    /** Banner image. */
    var url: String? = null
    var thumbnail: String? = null
    /** The page or video the entry opens. */
    var targetUrl: String = ""
}
