/*
 * Shows a paged list of homework remark items for one task, with refresh, load-more, and item taps
 * that open a detail screen for a result. onViewCreated reads the task id and work type from the
 * arguments, then hands the view three callbacks. Refresh and load-more set the page and go
 * through reloadData to loadData, which asks WorkListPresenter for that page. When the detail
 * screen returns a groupId, it is passed to viewDelegate.locateGroup.
 */
package com.zero.xbzx.module.home.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.home.presenter2.WorkListPresenter
import com.zero.xbzx.module.home.view.HomeWorkListView
import com.zero.xbzx.module.studygroup.presenter.StudentHomeWorkDetailActivity
import com.zero.xbzx.ui.chatview.Constants

class HomeWorkListFragment : AppBaseFragment<HomeWorkListView, WorkListPresenter>() {
    override fun getViewClass(): Class<HomeWorkListView> {
        return HomeWorkListView::class.java
    }

    override fun createPresenter(): WorkListPresenter {
        return WorkListPresenter()
    }

    /**
     * Set in onViewCreated from the arguments, defaulting to "0" when the key is absent, which
     * also selects the first empty-state message.
     */
    private lateinit var taskId: String
    /**
     * Only the values 1 and 2 trigger a load in loadData; any other value, including the default
     * 0, loads nothing.
     */
    private var workType: Int = 0

    fun refresh(){
        viewDelegate.reload()
    }

    private fun loadData() {
        when (workType) {
            1 ->
                presenter.loadHomeRemarks(viewDelegate.getPage(), taskId)
            2 -> {
                presenter.loadHomeRemarks(viewDelegate.getPage(), taskId)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to results carrying this fragment's request code, and only after the
        // IntentUtils.isValid check on data, which the !! below relies on.
        if (requestCode == Companion.requestCode && IntentUtils.isValid(data)) {
            val groupId = data!!.getStringExtra("groupId")
            viewDelegate.locateGroup(groupId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            taskId = this.getString(Constants.TASK_ID, "0")
            workType = this.getInt("work_type")
        }

        context?.run {
            viewDelegate.initView(this, {
                viewDelegate.setPage(1)
                HomeWorkListFragment.reloadData(this@HomeWorkListFragment)
            }, {
                // Load-more increments the page before loading, so a view on page 2 moves to 3 and
                // then requests page 3.
                viewDelegate.setPage(viewDelegate.getPage() + 1)
                HomeWorkListFragment.reloadData(this@HomeWorkListFragment)
            }, { model, position ->
                activity?.run {
                    // The detail activity is started from the fragment rather than the activity,
                    // so the result is delivered to this fragment's onActivityResult.
                    val requestCode = getRequestCode()
                    val intent = Intent(this.applicationContext, StudentHomeWorkDetailActivity::class.java)
                    IntentUtils.putExtras(intent, "groupId" to model.id)
                    this@HomeWorkListFragment.startActivityForResult(intent, requestCode)
                }
            })
        }

        // Task id "0", which is also the default when the argument is missing, gets the prompt to
        // upload; any other id gets the generic empty text.
        if ("0" == taskId) {
            viewDelegate.recyclerView.setEmptyText("你还未进行过作业助批,快去上传,让老师帮你检查一下吧~")
        } else {
            viewDelegate.recyclerView.setEmptyText("哎呦,空空如也~")
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val requestCode = 1
        fun getRequestCode(): Int {
            return requestCode
        }

        fun reloadData(homeWorkListFragment: HomeWorkListFragment) {
            homeWorkListFragment.loadData()
        }
    }
}
