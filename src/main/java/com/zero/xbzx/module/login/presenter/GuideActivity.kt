package com.zero.xbzx.module.login.presenter

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs

/**
 * The first-run guide: a few pages, "下一步" turns them, "立即体验" on the last one (or "跳过")
 * ends it for good and goes where the splash would: a signed-in user without a grade fills in
 * the profile, everyone else gets the main screen.
 */
class GuideActivity : AppBaseActivity<BaseMvpView, DataBinder<*, *>>() {
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        findViewById<TextView>(R.id.guideNextTv).setOnClickListener {
            if (page < PAGES.size - 1) showPage(page + 1) else finishGuide()
        }
        findViewById<TextView>(R.id.guideSkipTv).setOnClickListener { finishGuide() }
        showPage(0)
    }

    private fun showPage(index: Int) {
        page = index
        findViewById<TextView>(R.id.guideTitleTv).text = PAGES[index].first
        findViewById<TextView>(R.id.guideContentTv).text = PAGES[index].second
        findViewById<TextView>(R.id.guideIndexTv).text = "${index + 1}/${PAGES.size}"
        findViewById<TextView>(R.id.guideNextTv).text = if (index == PAGES.size - 1) "立即体验" else "下一步"
    }

    private fun finishGuide() {
        CommonPrefs.setFirstRunStudent(false)
        if (UserPrefs.isLogin() && !UserPrefs.isUserEducation()) {
            startActivity(Intent(applicationContext, FillUserInfoActivity::class.java))
        } else {
            startActivity(Intent(applicationContext, NewStudentMainActivity::class.java))
        }
        finish()
    }

    companion object {
        private val PAGES = listOf(
            "拍照提问" to "遇到难题拍一拍，老师一对一在线解答",
            "一起学习" to "加入学习小组，打卡计时，和同学一起进步",
            "成长记录" to "学习时长、打卡和成就，点滴进步看得见"
        )
    }
}
