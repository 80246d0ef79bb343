/*
 * Shows a topic's text from the "chat_message" extra under a title bar whose left icon closes the
 * screen. The layout is built in code as a vertical stack of the two views, and the "task_id"
 * extra is not read.
 */
package com.zero.xbzx.module.grouptaskcenter.presenter

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.ui.TitleBarLayout

/** A topic task of a group (extras "task_id", "chat_message" = the topic's text). */
class TaskTopicTalkDetailActivity : PresenterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TitleBarLayout(this).apply {
            centerTitleView.text = "话题讨论"
            leftIconView.setOnClickListener { finish() }
        }
        val content = TextView(this).apply {
            text = intent.getStringExtra("chat_message")
            textSize = 16f
            // These padding values are raw pixels.
            setPadding(40, 40, 40, 40)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(content)
        })
    }
}
