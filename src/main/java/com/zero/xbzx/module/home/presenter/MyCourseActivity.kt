/*
 * Two-tab course screen in which a view pager holds the play-history and purchased-course
 * fragments, with a segment tab layout above it. onCreate first sizes the top spacer views to the
 * status bar height and then builds the pager adapter. It then links the two widgets both ways:
 * page swipes move the tab, and tab taps move the page. A tab tap changes pages only for a
 * logged-in user; otherwise the tab snaps back to the first one.
 */
package com.zero.xbzx.module.home.presenter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.module.chat.page.adapter.ViewPageFragmentAdapter
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.widget.HackyViewPager

class MyCourseActivity : AppBaseActivity<BaseMvpView, BasePresenter<*, *>>() {
    private lateinit var playRecordFragment: CoursePlayRecordFragment
    private lateinit var  myCourseFragment: MyCourseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)
        changeStatusBarTextImgColor(true)
        // The top spacer gets exactly the status bar height. The background view gets that height
        // plus 105dp; for example, with a 24px bar and a density of 3 it becomes 24 + 315 = 339px.
        val statusBarHeight = DensityUtils.getStatusBarHeight(App.instance().applicationContext)
        val topViewLayout = findViewById<View>(R.id.topView).layoutParams
        // Heights change only when the params are RelativeLayout.LayoutParams. The params are
        // reassigned to the view so that the new height is laid out.
        if (topViewLayout is RelativeLayout.LayoutParams) {
            topViewLayout.height = statusBarHeight
            findViewById<View>(R.id.topView).layoutParams = topViewLayout
        }

        val topBgViewLayout = findViewById<View>(R.id.topBgView).layoutParams
        if (topBgViewLayout is RelativeLayout.LayoutParams) {
            topBgViewLayout.height = statusBarHeight + DensityUtils.dp2px(105f)
            findViewById<View>(R.id.topBgView).layoutParams = topBgViewLayout
        }
        val fragments = ArrayList<Fragment>()

        playRecordFragment = CoursePlayRecordFragment()
        myCourseFragment = MyCourseFragment()

        // The insertion order fixes the page indices, with 0 for play history and 1 for purchased
        // courses, matching the order of mTitles.
        fragments.add(playRecordFragment)
        fragments.add(myCourseFragment)

        val adapter = ViewPageFragmentAdapter(supportFragmentManager, fragments)
        findViewById<HackyViewPager>(R.id.viewPager).adapter = adapter

        val mTitles = arrayOf("已播放", "已购买")
        findViewById<HackyViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    // The tab is set only when it differs from the page, for example not after a
                    // tab tap has already moved the pager to that page.
                    if (findViewById<SegmentTabLayout>(R.id.tabLayout).currentTab != position) {
                        findViewById<SegmentTabLayout>(R.id.tabLayout).currentTab = position
                    }
                }
            })
        findViewById<SegmentTabLayout>(R.id.tabLayout).setTabData(mTitles)
        findViewById<SegmentTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Without a login the pager stays where it is and only the tab is reset to 0, so a
                // guest can't open the purchased page by tapping.
                if (UserPrefs.ensureLogin()) {
                    findViewById<HackyViewPager>(R.id.viewPager).currentItem = position
                } else {
                    findViewById<SegmentTabLayout>(R.id.tabLayout).currentTab = 0
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
        findViewById<ImageView>(R.id.backIv).setOnClickListener {
            finish()
        }
    }
}
