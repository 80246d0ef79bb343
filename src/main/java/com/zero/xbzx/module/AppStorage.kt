package com.zero.xbzx.module

import android.os.Environment
import com.zero.xbzx.App
import java.io.File

/**
 * The app's folder on shared storage ("xbzx" at the storage root, so files such as the promotion
 * channel outlive a reinstall), or its private files folder when shared storage is not mounted.
 */
object AppStorage {
    private const val DIR_NAME = "xbzx"

    @JvmStatic
    fun getStoragePath(): String {
        val root = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Environment.getExternalStorageDirectory()
        } else {
            App.instance().context.filesDir
        }
        return File(root, DIR_NAME).absolutePath
    }

    /** Makes the folder if it is missing. */
    @JvmStatic
    fun ensureDirs() {
        val dir = File(getStoragePath())
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }
}
