/*
 * Shows a group's latest check-in task and a paged list of achievements, with the group id taken
 * from the "id" fragment argument. Refresh loads the latest task and resets the page to 1;
 * load-more raises the page before loading. While the view exists, a bus listener answers
 * "clock_task_update" events by calling autoRefresh on the view. The group button opens
 * ClockGroupListActivity for the current task.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.presenter2.ClockPresenter
import com.zero.xbzx.module.studygroup.view.ClockTaskListView

class ClockTaskListFragment : AppBaseFragment<ClockTaskListView, ClockPresenter>() {

    private var groupId: String? = null
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so the listener's lifetime
     * matches the fragment's view and not the fragment itself.
     */
    private val updateListener = object : EventListener {

        override fun onEvent(busEvent: BusEvent?) {
            viewDelegate.autoRefresh()
        }

        override fun getEventName(): String {
            return "clock_task_update"
        }
    }

    override fun bindEventListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            when (it.id) {
                R.id.clock_task_back_view -> {
                    activity?.onBackPressed()
                }
                // The task must already be loaded, since task!! throws if it is null. The task's
                // id, not groupId, is passed as the "id" extra.
                R.id.clock_task_group_btn -> if (viewDelegate != null) {
                    val intent = Intent(context, ClockGroupListActivity::class.java)
                    IntentUtils.putExtras(intent, "id" to viewDelegate.task!!.id)
                    startActivity(intent)
                }
            }
        }, R.id.clock_task_back_view, R.id.clock_task_group_btn)
    }

    override fun getViewClass(): Class<ClockTaskListView> {
        return ClockTaskListView::class.java
    }

    override fun createPresenter(): ClockPresenter {
        return ClockPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getInstance().unregister(updateListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getInstance().register(updateListener)
        arguments?.let {
            // getString returns "" when the key is missing; if there are no arguments at all,
            // groupId stays null and the calls below send "".
            groupId = it.getString("id", "")
        }
        activity?.let {
            // Nothing is loaded in this method itself; data arrives only through these callbacks
            // or the update event. If the fragment has no activity, the list callbacks are never
            // set up.
            viewDelegate.initViews(it, {
                presenter.loadLatestTask(groupId?:"")
                viewDelegate.pageIndex = 1
                presenter.loadAchievement(groupId?:"", viewDelegate.pageIndex)
            }, {
                viewDelegate.pageIndex = viewDelegate.pageIndex + 1
                presenter.loadAchievement(groupId?:"", viewDelegate.pageIndex)
            })
        }

    }
}
