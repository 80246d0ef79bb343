/*
 * Text-change callback that copies the current text into a shared AtomicReference, where a later
 * reader can pick it up.
 */
package com.zero.xbzx.module.studygroup.presenter

import java.util.concurrent.atomic.AtomicReference

class ContentWatcher(private val topic: AtomicReference<String>) : (CharSequence?, Int, Int, Int) -> Unit {
    override fun invoke(s: CharSequence?, start: Int, before: Int, count: Int) {
        topic.set(s.toString()) }
  }
