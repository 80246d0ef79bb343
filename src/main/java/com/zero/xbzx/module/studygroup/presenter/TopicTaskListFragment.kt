/*
 * Shows a paged list of topic tasks for the task id passed in the "id" argument, wiring
 * TopicTaskView to TopicTaskPresenter. The pull-to-refresh and load-more callbacks set the
 * delegate's page and then call loadTopicTasks. A bus listener for "topic_task_update" refreshes
 * the list. The listener is registered in onViewCreated and unregistered in onDestroyView, so it
 * lives with the fragment's view rather than with the fragment itself.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.xbzx.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.module.grouptaskcenter.presenter.TaskTopicTalkDetailActivity
import com.zero.xbzx.module.studygroup.presenter2.TopicTaskPresenter
import com.zero.xbzx.module.studygroup.view.TopicTaskView
import com.zero.xbzx.util.IntentUtils

class TopicTaskListFragment : AppBaseFragment<TopicTaskView, TopicTaskPresenter>() {
    private var taskId: String? = null
    private val taskUpdateListener = object : EventListener {
        override fun onEvent(event: BusEvent?) {
            viewDelegate.refresh()
        }

        override fun getEventName(): String = "topic_task_update"
    }

    override fun bindEventListener() {
        viewDelegate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.iv_close -> {
                        activity?.onBackPressed()
                    }
                    // Opens the topic talk detail only when the delegate has a topic group. Its
                    // id, or an empty string, goes in as "task_id", and its content as
                    // "chat_message".
                    R.id.iv_to_detail -> {
                        viewDelegate.getTopicGroup()?.apply {
                            val intent = Intent(getContext(), TaskTopicTalkDetailActivity::class.java)
                            IntentUtils.putExtras(intent, "task_id" to (viewDelegate.getTopicGroup()?.id ?: ""),
                                    "chat_message" to this.content)
                            startActivity(intent)
                        }
                    }
                }
            }
        }, R.id.iv_close, R.id.iv_to_detail)
    }

    override fun getViewClass(): Class<TopicTaskView> = TopicTaskView::class.java

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getInstance().unregister(taskUpdateListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getInstance().register(taskUpdateListener)
        // If the fragment has no arguments, taskId stays null and loads fall back to an empty id.
        arguments?.apply {
            taskId = getString("id", "")
        }
        // Refresh is set up only while the fragment is attached to an activity.
        activity?.apply {
            viewDelegate.setupRefresh(this, {
                viewDelegate.setPage(1)
                presenter.loadTopicTasks(this@TopicTaskListFragment.taskId ?: "", viewDelegate.getPage())
            }, {
                // Load-more raises the page before loading, so page 2 becomes 3, while refresh
                // resets it to 1.
                viewDelegate.setPage(viewDelegate.getPage() + 1)
                presenter.loadTopicTasks(this@TopicTaskListFragment.taskId ?: "", viewDelegate.getPage())
            })
        }
    }

    override fun createPresenter(): TopicTaskPresenter = TopicTaskPresenter()
}
