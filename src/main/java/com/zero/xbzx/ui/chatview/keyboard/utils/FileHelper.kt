package com.zero.xbzx.ui.chatview.keyboard.utils

import android.os.Environment

object FileHelper {
    /** Shared (external) storage is mounted and writable. */
    @JvmStatic
    fun isSdCardExist(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}
