/*
 * Shows a study group's work as two switchable lists, which the presenter fills through the view
 * delegate: the first tab loads remarks and the second loads achievements, both paged and both
 * keyed by the "id" argument. A bus listener for "work_update" triggers the delegate's
 * auto-refresh, so changes made elsewhere reload the list. The pull-to-refresh and load-more
 * callbacks read the selected tab only when they fire, so they always page whichever list is
 * shown. The listener is registered in onViewCreated and unregistered in onDestroyView, which
 * keeps one registration per view lifetime.
 */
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
    private val updateListener = object : EventListener {
        override fun onEvent(data: BusEvent?) {
            viewDelegate.autoRefresh()
        }

        override fun getEventName(): String = "work_update"
    }

    /**
     * Falls back to an empty string at every presenter call when the argument is absent.
     */
    private var workId: String? = null
    /**
     * Only onTabScrolled writes this flag; true means the first tab (remarks) is selected.
     */
    private var isFirstTabSelected = true
    private var cachedViews: MutableMap<Int?, View>? = null

    override fun getViewClass(): Class<WorkTaskView> = WorkTaskView::class.java

    override fun createPresenter(): WorkChangePresenter = WorkChangePresenter()

    /**
     * The latest task is requested here so that the "go" button has a task id to forward.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getInstance().register(updateListener)
        workId = arguments?.getString("id", "")
        activity?.let {
            presenter.loadLatestTask(viewDelegate, workId ?: "")
            // Refresh resets the shared page to 1 before loading, and load-more bumps it first.
            // For example, two load-more calls after a refresh request pages 2 and then 3.
            viewDelegate.setupView(it, onRefresh = {
                if (tab.not()) {
                    viewDelegate.page = 1
                    presenter.loadAchievement(viewDelegate,workId ?: "", viewDelegate.page)
                } else {
                    viewDelegate.page = 1
                    presenter.loadRemarks(viewDelegate,workId ?: "", viewDelegate.page)
                }
            }, onLoadMore = {
                if (tab.not()) {
                    viewDelegate.page++
                    presenter.loadAchievement(viewDelegate,workId ?: "", viewDelegate.page)
                } else {
                    viewDelegate.page++
                    presenter.loadRemarks(viewDelegate,workId ?: "", viewDelegate.page)
                }
            })
        }
        // Applies the first-tab styling so that the text and underline match the flag's initial
        // value.
        onTabScrolled(true)
    }

    /**
     * Flips the flag, bolds the selected label and shows only its underline.
     */
    fun onTabScrolled(isFirst: Boolean) {
        if (isFirst) {
            isFirstTabSelected = true
            viewDelegate.workWaitText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            viewDelegate.workAllText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            viewDelegate.lineWaitView.visibility = View.VISIBLE
            viewDelegate.lineView.visibility = View.GONE
        } else {
            isFirstTabSelected = false
            viewDelegate.workWaitText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            viewDelegate.workAllText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            viewDelegate.lineWaitView.visibility = View.GONE
            viewDelegate.lineView.visibility = View.VISIBLE
        }
    }

    override fun bindEventListener() {
        viewDelegate.setOnClickListener(View.OnClickListener { v ->
            when (v.id) {
                // If no latest task has been loaded yet, the click returns without starting the
                // correction screen.
                R.id.go -> {
                    if (null != arguments) {
                        // Writes task_id (the group's latest task, loaded with the lists) into this
                        // fragment's own arguments bundle before forwarding it.
                        arguments?.putString("task_id", (viewDelegate.signTask ?: return@OnClickListener).id)
                        startActivity(Intent(context, TaskWorkCorrectionActivity::class.java).putExtras(arguments!!))
                    }
                }
                R.id.backBtn -> {
                    activity?.onBackPressed()
                }
                // Each tab switch restarts at page 1, because the page counter is shared by both
                // lists and would otherwise continue from the other tab's position.
                R.id.workAllText -> {
                    viewDelegate.page = 1
                    presenter.loadAchievement(viewDelegate,workId ?: "", viewDelegate.page)
                    onTabScrolled(false)
                }
                R.id.workWaitText -> {
                    viewDelegate.page = 1
                    presenter.loadRemarks(viewDelegate,workId ?: "", viewDelegate.page)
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
     * Read by the refresh and load-more callbacks: true selects remarks and false selects
     * achievements.
     */
    val tab: Boolean
        get() = isFirstTabSelected

    fun clearCachedViews() {
        cachedViews?.clear()
    }
}
