/*
 * Builds the two-tab homework screen for HomeWorkListActivity. init creates two
 * HomeWorkListFragment pages that differ only in their work_type and task id arguments. It places
 * them in a ViewPager and binds the pager to the sliding tab bar. openCamera either opens the
 * picture picker directly or asks the top activity for camera and storage permissions, and
 * CameraPermissionCallback opens the picker once the permissions are granted. init must be called
 * before openCamera or refreshCurrentTab, since both rely on the fields it sets.
 */
package com.zero.xbzx.module.home.view

import android.Manifest
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import androidx.core.os.bundleOf
import com.zero.xbzx.module.chat.page.adapter.ViewPageFragmentAdapter
import com.zero.xbzx.module.home.presenter.HomeWorkListActivity
import com.zero.xbzx.module.home.presenter.HomeWorkListFragment
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.ui.chatview.Constants

/**
 * 作业列表Tab页
 *
 */
class HomeWorkTabsPresenter : BaseMvpView() {

    private lateinit var unBatchJobFragment: HomeWorkListFragment
    private lateinit var commpleteFragment: HomeWorkListFragment

    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var activity: HomeWorkListActivity

    override fun getLayoutId(): Int {
        return R.layout.fragment_work_list_tab
    }

    fun init(activity: HomeWorkListActivity) {
        tabLayout = get(R.id.tabLayout)
        viewPager = get(R.id.viewPager)
        this.activity = activity

        val fragmentList = mutableListOf<Fragment>()

        unBatchJobFragment = HomeWorkListFragment()
        // The first tab, titled 进行中, receives work_type 1 and task id "0".
        unBatchJobFragment.arguments = bundleOf(
"work_type" to 1, Constants.TASK_ID to "0")
        fragmentList.add(unBatchJobFragment)

        commpleteFragment = HomeWorkListFragment()
        // The second tab, titled 已完成, receives work_type 2 and task id "1".
        commpleteFragment.arguments = bundleOf(
"work_type" to 2, Constants.TASK_ID to "1")
        fragmentList.add(commpleteFragment)

        viewPager.adapter = ViewPageFragmentAdapter(activity.supportFragmentManager, fragmentList)
        // With only two pages, a limit of 3 keeps both fragments alive while swiping between tabs.
        viewPager.offscreenPageLimit = 3

        // Titles pair with fragmentList by position, so their order must match the order in which
        // the fragments were added.
        val tabArray = arrayOf("进行中", "已完成")
        tabLayout.setViewPager(viewPager, tabArray)
    }

    fun openCamera() {
        val app = App.instance()
        // The picker opens directly only when all three permissions are already held. If any one
        // is missing, the request path runs instead.
        if (PermissionUtils.hasPermissions(app.context, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val intent = Intent(app.context, SelectPicActivity::class.java)
            intent.putExtra("enterType", 0)
            intent.putExtra("question_entrance", 2)
            intent.putExtra("is_ordinary_camera", true)
            activity.startActivity(intent)
        } else {
            try {
                // If the top activity is null or not a BaseActivity, the cast throws. The
                // exception is caught and printed, and no permission request is made.
                val top = ActivityStack.getInstance().topActivity as BaseActivity<*, *>
                top?.requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？", arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), CameraPermissionCallback(top))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun refreshCurrentTab() {
        // Acts only while the first tab is selected, and then refreshes both tab fragments.
        if (viewPager.currentItem == 0) {
            unBatchJobFragment.refresh()
            commpleteFragment.refresh()
        }
    }
}
