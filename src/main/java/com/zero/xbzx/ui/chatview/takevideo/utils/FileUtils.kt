package com.zero.xbzx.ui.chatview.takevideo.utils

import android.content.Context
import java.io.File

/** The app's working folders (created on first use) and plain-text file reading and writing. */
object FileUtils {
    private fun dir(parent: File, name: String): String {
        val dir = File(parent, name)
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    /** The app's cache directory. */
    @JvmStatic
    fun getCacheDirPath(context: Context): String = context.cacheDir.absolutePath

    /** cache/image: pictures the app makes or downloads. */
    @JvmStatic
    fun getImageCachePath(context: Context): String = dir(context.cacheDir, "image")

    /** files/lexicon: the downloaded sensitive-word dictionary. */
    @JvmStatic
    fun getLexiconPath(context: Context): String = dir(context.filesDir, "lexicon")

    /** The file's text (UTF-8), or null when it cannot be read. */
    @JvmStatic
    fun readStringFromFile(file: File): String? = try {
        file.readText(Charsets.UTF_8)
    } catch (e: java.io.IOException) {
        null
    }

    /** Writes [text] (UTF-8) to [file], after its content when [append], else replacing it; false when it fails. */
    @JvmStatic
    fun writeFile(text: String, file: File, append: Boolean): Boolean = try {
        file.parentFile?.mkdirs()
        if (append) file.appendText(text, Charsets.UTF_8) else file.writeText(text, Charsets.UTF_8)
        true
    } catch (e: java.io.IOException) {
        false
    }
}
