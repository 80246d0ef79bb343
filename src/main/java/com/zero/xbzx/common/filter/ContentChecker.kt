package com.zero.xbzx.common.filter

import com.zero.xbzx.common.lexicon.LexiconManager

/** Checks user text against the sensitive-word dictionary. */
class ContentChecker {
    /** True when [text] contains a word of the dictionary. */
    fun check(text: String?): Boolean = !text.isNullOrEmpty() && LexiconManager.getInstance().findWord(text) != null
}
