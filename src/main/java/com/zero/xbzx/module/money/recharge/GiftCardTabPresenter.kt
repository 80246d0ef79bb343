/*
 * Builds the two-tab card screen. initTabs creates one fragment for each tab, puts both in a
 * ViewPager and links the sliding tab strip to it. updateTitle forwards an exchange result to the
 * host activity.
 */
package com.zero.xbzx.module.money.recharge

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.module.chat.page.adapter.ViewPageFragmentAdapter
import com.zero.xbzx.module.money.presenter.GiftCardListActivity
import com.zero.xbzx.module.money.presenter.HelpStudyCardListFragment
import com.zero.xbzx.module.money.presenter.MyHelpStudyCardListFragment

class GiftCardTabPresenter : BasePresenter2<GiftCardListActivity>() {
    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var buyCardFragment: HelpStudyCardListFragment
    private lateinit var cardHistoryFragment: MyHelpStudyCardListFragment

    override fun getLayoutId() = R.layout.module_gift_card_list_activity

    fun initTabs(activity: GiftCardListActivity) {
        tabLayout = get(R.id.student_card_tabLayout)
        viewPager = get(R.id.student_card_viewPager)

        val fragments = mutableListOf<Fragment>()
        buyCardFragment = HelpStudyCardListFragment()
        fragments.add(buyCardFragment)
        cardHistoryFragment = MyHelpStudyCardListFragment()
        fragments.add(cardHistoryFragment)
        viewPager.adapter = ViewPageFragmentAdapter(activity.supportFragmentManager, fragments)
        // A limit of 2 covers every other page of this two-page pager, so neither fragment is
        // destroyed when the user switches tabs.
        viewPager.offscreenPageLimit = 2
        // Titles are matched to pages by position, so their order must follow the order in which
        // the fragments were added.
        val titles = arrayOf("学霸助力卡", "我的助力卡")
        tabLayout.setViewPager(viewPager, titles)
    }

    fun updateTitle(type: Int, name: String) {
        // Does nothing when no activity is attached.
        activity?.showExchangeResult(type, name)
    }
}
