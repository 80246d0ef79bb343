/*
 * Builds a single-choice list of every Grade, pre-checks the entry passed in and returns on the
 * first tap.
 */
package com.zero.xbzx.module.chat.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.api.user.model.enums.GradeValue
import com.zero.xbzx.module.login.model.UserLabel

/** Picks a grade; answers "grade_data" (a UserLabel with the grade's code and its stage). "grade_data" in marks the current one. */
class SettingGradeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "选择年级"
        val grades = Grade.values()
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, grades.map { it.name })
        val current = intent.getStringExtra("grade_data")
        // The incoming extra may hold either the grade's name or its value; when neither matches,
        // indexOfFirst gives -1 and nothing is checked.
        grades.indexOfFirst { it.name == current || it.value == current }.takeIf { it >= 0 }?.let { list.setItemChecked(it, true) }
        list.setOnItemClickListener { _, _, position, _ ->
            val label = UserLabel()
            label.grades = arrayOf(grades[position].value)
            // The first three characters of the grade value are looked up with
            // GradeValue.getGradeName, so the value must be at least three characters long.
            label.academic = GradeValue.getGradeName(grades[position].value.substring(0, 3))
            // Tapping returns at once with RESULT_OK; leaving without a tap sets no result.
            setResult(Activity.RESULT_OK, Intent().putExtra("grade_data", label))
            finish()
        }
        setContentView(list)
    }
}
