package com.zero.xbzx.module.studygroup.presenter

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import com.zero.xbzx.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.module.studygroup.presenter2.WorkChangePresenter
import com.zero.xbzx.module.studygroup.view.WorkTaskView

class WorkChangeListFragment : AppBaseFragment<WorkTaskView, WorkChangePresenter>() {
    /**
     * Refreshes the list whenever a "work_update" event is posted. It is registered here and
     * unregistered in onDestroyView, so it never fires against a destroyed view.
     */
    private val updateListener = object : EventListener {
        override fun onEvent(data: BusEvent?) {
            mViewDelegate.autoRefresh()
        }

        override fun key(): String = "work_update"
    }

    private var workId: String? = null
    private var isFirstTabSelected = true
    private var cachedViews: MutableMap<Int?, View>? = null

    override fun getViewDelegateClass(): Class<WorkTaskView> = WorkTaskView::class.java

    override fun createPresenter(): WorkChangePresenter = WorkChangePresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getInstance().register(updateListener)
        // This is null only when the fragment has no arguments; every load call then sends an
        // empty id.
        workId = arguments?.getString("id", "")
        activity?.let {
            // When tab is false the list holds achievements, otherwise remarks; both callbacks
            // choose the loader the same way.
            mViewDelegate.setupView(it, refreshCallback = {
                if (tab.not()) {
                    // A refresh always restarts from page 1.
                    mViewDelegate.page = 1
                    presenter.loadAchievement(mViewDelegate,workId ?: "", mViewDelegate.page)
                } else {
                    mViewDelegate.page = 1
                    presenter.loadRemarks(mViewDelegate,workId ?: "", mViewDelegate.page)
                }
            }, loadMoreCallback = {
                if (tab.not()) {
                    // The page is incremented before the call, so the request asks for the page
                    // after the last one loaded.
                    mViewDelegate.page++
                    presenter.loadAchievement(mViewDelegate,workId ?: "", mViewDelegate.page)
                } else {
                    mViewDelegate.page++
                    presenter.loadRemarks(mViewDelegate,workId ?: "", mViewDelegate.page)
                }
            })
        }
        // The screen starts with the first tab selected, so refreshes load remarks until the other
        // tab is chosen.
        onTabScrolled(true)
    }

    fun onTabScrolled(isFirst: Boolean) {
        if (isFirst) {
            isFirstTabSelected = true
            mViewDelegate.workAllText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            mViewDelegate.workWaitText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            mViewDelegate.lineView.visibility = View.VISIBLE
            mViewDelegate.lineWaitView.visibility = View.GONE
        } else {
            isFirstTabSelected = false
            mViewDelegate.workAllText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            mViewDelegate.workWaitText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            mViewDelegate.lineView.visibility = View.GONE
            mViewDelegate.lineWaitView.visibility = View.VISIBLE
        }
    }

    override fun bindClickListeners() {
        mViewDelegate.setOnClickListener(View.OnClickListener { v ->
            when (v.id) {
                R.id.go -> {
                    if (null != arguments) {
                        // Writes task_id into this fragment's own arguments bundle before
                        // forwarding it. This throws if signTask is null.
                        arguments?.putString("task_id", mViewDelegate.signTask!!.id)
                        startActivity(Intent(context, TaskWorkCorrectionActivity::class.java).putExtras(arguments!!))
                    }
                }
                R.id.backBtn -> {
                    activity?.onBackPressed()
                }
                R.id.workAllText -> {
                    mViewDelegate.page = 1
                    presenter.loadAchievement(mViewDelegate,workId ?: "", mViewDelegate.page)
                    onTabScrolled(false)
                }
                R.id.workWaitText -> {
                    presenter.loadRemarks(mViewDelegate,workId ?: "", mViewDelegate.page)
                    onTabScrolled(true)
                }
            }
        }, R.id.backBtn, R.id.workWaitText, R.id.workAllText, R.id.go)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getInstance().unregister(updateListener)
        clearCachedViews()
    }

    /**
     * True after onTabScrolled(true), false after onTabScrolled(false).
     */
    val tab: Boolean
        get() = isFirstTabSelected

    fun clearCachedViews() {
        cachedViews?.clear()
    }
}
