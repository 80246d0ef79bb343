/*
 * Hosts a pager of OnceCardUseRecordFragment pages: one for once-card usage (type 1) and, when
 * NewStudentMainActivity.isCallEnabled is true, a second for star usage (type 2). The tab titles
 * are built from the same flag, so titles and pages stay the same count. The title bar's left icon
 * closes the screen through onClick.
 */
package com.zero.xbzx.module.vipuser.presenter

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.flyco.tablayout.SlidingTabLayout
import com.xzh.imagepicker.view.HackyViewPager
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.ViewDelegate
import com.zero.xbzx.common.mvp.databind.BasePresenter
import androidx.core.os.bundleOf
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.page.adapter.ViewPageFragmentAdapter
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.ui.TitleBarLayout

/**
 *    desc   : 次卡使用记录
 */
class OnceCardUseRecordActivity : AppBaseActivity<ViewDelegate, BasePresenter<*, *>>(), View.OnClickListener {
    override fun onClick(v: View?) {
        if (v == findViewById<TitleBarLayout>(R.id.titleView).leftIconView) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_once_card_use_record)
        val fragmentList = mutableListOf<Fragment>()
        val onceCardUseRecordFragment = OnceCardUseRecordFragment()
        onceCardUseRecordFragment.arguments = bundleOf("type" to 1)
        fragmentList.add(onceCardUseRecordFragment)
        // This check and the title choice below both read the flag during onCreate. They must
        // agree, or the tab layout gets a different number of titles than the pager has pages.
        if (NewStudentMainActivity.isCallEnabled) {
            val starCardUseRecordFragment = OnceCardUseRecordFragment()
            starCardUseRecordFragment.arguments = bundleOf("type" to 2)
            fragmentList.add(starCardUseRecordFragment)
        }
        val vp: HackyViewPager = findViewById(R.id.viewPager)
        vp.adapter = ViewPageFragmentAdapter(supportFragmentManager, fragmentList)
        // A limit of 2 covers both possible pages, so the other tab's fragment view stays alive
        // when switching.
        vp.offscreenPageLimit = 2
        // With a single page, apply runs on the one-title array and hides the tab strip.
        val mTitles = if (NewStudentMainActivity.isCallEnabled) arrayOf("次卡消耗", "星星消耗") else arrayOf("次卡消耗").apply {
            findViewById<SlidingTabLayout>(R.id.tabLayout).visibility = View.GONE
        }
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(vp, mTitles)
        IntentUtils.setClickListeners(this, findViewById<TitleBarLayout>(R.id.titleView).leftIconView)
    }
}
