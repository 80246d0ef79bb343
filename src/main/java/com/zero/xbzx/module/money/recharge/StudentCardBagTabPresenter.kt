/*
 * Sets up the card bag screen as a ViewPager holding a single card list fragment, then opens the
 * page that the host activity gives through its cardTypeIndex.
 */
package com.zero.xbzx.module.money.recharge

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.base.BasePresenter2
import androidx.core.os.bundleOf
import com.zero.xbzx.module.chat.page.adapter.ViewPageFragmentAdapter
import com.zero.xbzx.module.money.presenter.MyCardListFragment
import com.zero.xbzx.module.money.presenter.StudentCardBagListActivity

class StudentCardBagTabPresenter : BasePresenter2<StudentCardBagListActivity>() {
    private lateinit var viewPager: ViewPager
    private lateinit var teacherCardFragment: MyCardListFragment

    override fun getLayoutId() = R.layout.module_card_bag_list_activity

    fun initTabs(context: Context) {
        val tabLayout: SlidingTabLayout = get(R.id.student_card_tabLayout)
        viewPager = get(R.id.student_card_viewPager)

        val fragments = mutableListOf<Fragment>()

        teacherCardFragment = MyCardListFragment()
        // The fragment gets id = 1 in its arguments, set before it is handed to the pager adapter.
        teacherCardFragment.arguments = bundleOf("id" to 1)

        fragments.add(teacherCardFragment)
        val adapter = ViewPageFragmentAdapter(activity.supportFragmentManager, fragments)
        viewPager.adapter = adapter
        // 设置当前选中的页卡
        activity?.let {
            val index = it.cardTypeIndex
            // ViewPager clamps an index past the last page, so with one page any positive
            // cardTypeIndex lands on page 0.
            viewPager.currentItem = index
        }
    }
}
