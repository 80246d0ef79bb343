/*
 * Reads the subject, teacher-card id and answer-method extras from the launching intent and passes
 * them, plus a fixed type of 2, as arguments to a new MyLikeTeacherFragment placed in
 * fl_container. The title bar's left icon closes the screen.
 */
package com.zero.xbzx.module.question.presenter

import android.os.Bundle

import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.ViewDelegate
import com.zero.xbzx.common.mvp.databind.BasePresenter
import androidx.core.os.bundleOf
import com.zero.xbzx.module.home.presenter.MyLikeTeacherFragment
import com.zero.xbzx.ui.TitleBarLayout

class NewSelectTeacherActivity : AppBaseActivity<ViewDelegate, BasePresenter<*, *>>() {

    private var subjectValue: String = ""
    private var selectTeacherCardId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_new_select_teacher)
        // The subject_value extra and the card id fall back to an empty string, and the answer
        // method to "0".
        subjectValue = intent.getStringExtra("subject_value") ?: ""
        selectTeacherCardId = intent.getStringExtra("select_Teacher_card_id") ?: ""
        val likeTeacherFragment = MyLikeTeacherFragment()
        val selectMethodArgs = intent.getStringExtra("answer_method_key")
        // The arguments are set before the transaction commits, so the fragment can read these
        // keys once it is created. The keys use the same names as the intent extras read above.
        likeTeacherFragment.arguments = bundleOf(
            Pair("subject_value", subjectValue),
            Pair("type", 2),
            Pair("answer_method_key", selectMethodArgs ?: "0"),
            Pair("select_Teacher_card_id", selectTeacherCardId)
        )
        // commit() schedules the add, so the fragment attaches after this method has queued it
        // rather than immediately.
        supportFragmentManager.beginTransaction().add(R.id.fl_container, likeTeacherFragment).commit()
        val titleBarLayout = findViewById<TitleBarLayout>(R.id.titleView)
        // The activity finishes without setting any result.
        titleBarLayout.leftIconView.setOnClickListener { finish() }
    }

}
