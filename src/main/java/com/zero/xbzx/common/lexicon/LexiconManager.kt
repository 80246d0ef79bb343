package com.zero.xbzx.common.lexicon

import com.zero.xbzx.App
import com.zero.xbzx.ui.chatview.takevideo.utils.FileUtils
import java.io.File

/**
 * The sensitive-word list: read from the downloaded dictionary (files/lexicon/lexicon.dic, one word a line)
 * on first use and again on [reload].
 */
class LexiconManager private constructor() {
    @Volatile
    private var words: List<String>? = null

    /** Reads the dictionary file again (after a new one was downloaded). */
    fun reload() {
        val file = File(FileUtils.getLexiconPath(App.instance().context), "lexicon.dic")
        words = if (file.isFile) {
            file.readLines(Charsets.UTF_8).map { it.trim() }.filter { it.isNotEmpty() }
        } else {
            emptyList()
        }
    }

    /** The first dictionary word found in [text], or null. */
    fun findWord(text: String): String? {
        val list = words ?: run { reload(); words.orEmpty() }
        return list.firstOrNull { text.contains(it, ignoreCase = true) }
    }

    companion object {
        private val INSTANCE = LexiconManager()

        @JvmStatic
        fun getInstance(): LexiconManager = INSTANCE
    }
}
