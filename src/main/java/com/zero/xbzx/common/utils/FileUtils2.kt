package com.zero.xbzx.common.utils

import java.io.File

object FileUtils2 {
    /** The size of the file at [path] in the [unit] given: 1 bytes, 2 KB, 3 MB, 4 GB (0 when it does not exist). */
    @JvmStatic
    fun getFileSize(path: String, unit: Int): Double {
        val bytes = File(path).takeIf { it.isFile }?.length()?.toDouble() ?: 0.0
        return when (unit) {
            2 -> bytes / 1024
            3 -> bytes / (1024 * 1024)
            4 -> bytes / (1024 * 1024 * 1024)
            else -> bytes
        }
    }
}
