package com.zero.xbzx.common.utils

import android.content.Context
import android.webkit.MimeTypeMap
import java.io.File

/** The app's cache folders, and the MIME type and suffix of a file name. */
object CacheDirUtils {
    /** The folder [name] under the app's cache directory (the caller creates it). */
    @JvmStatic
    fun getCacheDir(context: Context, name: String): File = File(context.cacheDir, name)

    /** The MIME type that [path]'s file name gives (what FileTypeMapper.getFileType looks up first), or null. */
    @JvmStatic
    fun getRootDir(path: String?): String? = path?.let {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.substringAfterLast('.', "").lowercase())
            ?: java.net.URLConnection.guessContentTypeFromName(it)
    }

    /** [fileName]'s suffix in lower case with its dot ("a.MP3" → ".mp3"), or null. */
    @JvmStatic
    fun getSuffix(fileName: String?): String? {
        val name = fileName ?: return null
        val dot = name.lastIndexOf('.')
        if (dot < 0 || dot == name.length - 1) return null
        return name.substring(dot).lowercase()
    }
}
