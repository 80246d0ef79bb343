package com.zero.xbzx.api.app.mode

/** Limits for recorded answer videos, stored by TeacherPrefs under "video_regulate". */
class VideoRegulate {
    /** Longest recording, in seconds. */
    var maxDuration: Int = 0
    /** Largest upload, in bytes. */
    var maxSize: Long = 0
}
