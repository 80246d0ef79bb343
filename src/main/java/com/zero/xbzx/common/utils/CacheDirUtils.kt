package com.zero.xbzx.common.utils

import android.content.Context
import android.webkit.MimeTypeMap
import java.io.File

/** The app's cache folders and the MIME type of a file name. */
object CacheDirUtils {
    /** The folder [name] under the app's cache directory (the caller creates it). */
    @JvmStatic
    fun getCacheDir(context: Context, name: String): File = File(context.cacheDir, name)

    /** The MIME type that [path]'s file name gives (what FileTypeMapper.getFileType looks up first), or null. */
    @JvmStatic
    fun getRootDir(path: String?): String? = path?.let { java.net.URLConnection.guessContentTypeFromName(it) }

    /** The MIME type that [fileName]'s suffix stands for ("a.mp4" → "video/mp4"), or null. */
    @JvmStatic
    fun getSuffix(fileName: String?): String? {
        val name = fileName ?: return null
        val dot = name.lastIndexOf('.')
        if (dot < 0 || dot == name.length - 1) return null
        val ext = name.substring(dot + 1).lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: java.net.URLConnection.guessContentTypeFromName(name)
    }
}
