/*
 * Shows a paged list of talent users. The view delegate owns the page number, and both of its
 * callbacks hand that page to the presenter's loadTalentUsers. onCreate makes the first request
 * before it sets up the refresh layout.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import android.view.View
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.studygroup.presenter2.WelcomeChallengePresenter2
import com.zero.xbzx.module.studygroup.view.TalentHallView

class ChallengeTalentHallActivity : AppBaseActivity<TalentHallView, WelcomeChallengePresenter2>() {
  override fun getDataBinder(): WelcomeChallengePresenter2 = WelcomeChallengePresenter2()

  override fun getViewDelegateClass(): Class<TalentHallView> = TalentHallView::class.java

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    changeStatusBarTextImgColor(false)
    // The first callback is the refresh: it resets the page to 1 before loading. The second loads
    // whatever page the delegate currently holds.
    mViewDelegate.setListeners({ mViewDelegate.page = 1; mBinder.loadTalentUsers(mViewDelegate.page) },
        { mBinder.loadTalentUsers(mViewDelegate.page) })
    mBinder.loadTalentUsers(mViewDelegate.page)
    mViewDelegate.setupRefreshLayout()
  }

  override fun bindEventListener() {
    mViewDelegate.setOnClickListener(View.OnClickListener { v ->
      when (v.id) {
        R.id.custom_title_bar_left_icon -> finish()
      }
    }, R.id.custom_title_bar_left_icon)
  }

}
