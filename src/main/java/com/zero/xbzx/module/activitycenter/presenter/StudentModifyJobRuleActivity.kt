/*
 * The whole view is built in code: a ScrollView holding one padded TextView that shows
 * card_exchange_rule, with the title 使用规则.
 */
package com.zero.xbzx.module.activitycenter.presenter

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zero.xbzx.R

/** The rules of the student's cards, opened from the card lists' rule link. */
class StudentModifyJobRuleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "使用规则"
        // The padding is 16 dp, for example 48 px at density 3.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val rules = TextView(this)
        rules.setPadding(padding, padding, padding, padding)
        rules.setText(R.string.card_exchange_rule)
        setContentView(ScrollView(this).apply { addView(rules) })
    }
}
