package com.zero.xbzx.ui.chatview.keyboard.utils

import android.os.StatFs
import java.io.File

/** Free space on the storage that holds a path. */
class ExternalStorage private constructor() {
    /** The bytes still free to the app on the volume of [path] (0 when it cannot be read). */
    fun getResidualSpace(path: String): Long = try {
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()
        StatFs(dir.absolutePath).availableBytes
    } catch (e: IllegalArgumentException) {
        0L
    }

    companion object {
        private val INSTANCE = ExternalStorage()

        @JvmStatic
        fun getInstance(): ExternalStorage = INSTANCE
    }
}
