/*
 * Lists clear-work tasks for the study group whose id comes from the fragment arguments. Refresh
 * reloads the latest task and the first achievement page, and load-more advances the page.
 * Choosing a task and pressing next opens TaskWorkClearActivity with the arguments plus the task
 * id. A "work_update" bus event, registered while the view exists, refreshes the list.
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
import com.zero.xbzx.module.grouptaskcenter.presenter.TaskWorkClearActivity
import com.zero.xbzx.module.studygroup.presenter2.ClearWorkPresenter2
import com.zero.xbzx.module.studygroup.view.ClearWorkView

class ClearWorkTaskListFragment : AppBaseFragment<ClearWorkView, ClearWorkPresenter2>() {
  private var studyId: String? = null

  override fun createPresenter(): ClearWorkPresenter2 = ClearWorkPresenter2()

  override fun getViewClass(): Class<ClearWorkView> = ClearWorkView::class.java

  override fun bindEventListener() {
    viewDelegate.setOnClickListener(View.OnClickListener { v ->
      when (v.id) {
        R.id.iv_back -> activity?.onBackPressed()
        R.id.btn_next -> if (arguments != null) {
          // Pressing next without a selected task does nothing.
          viewDelegate.selectedTask ?: return@OnClickListener
          // The task id is written into the fragment's own arguments bundle, so it also stays
          // there after the activity starts.
          arguments?.putString("task_id", viewDelegate.selectedTask!!.id)
          val intent = Intent(context, TaskWorkClearActivity::class.java)
          intent.putExtras(arguments!!)
          startActivity(intent)
        }
      }
    }, R.id.iv_back, R.id.btn_next)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // This unregister pairs with the register in onViewCreated, so the listener lives only as long
    // as the view.
    EventBus.getInstance().unregister(eventListener)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    EventBus.getInstance().register(eventListener)
    arguments?.let { studyId = it.getString("id", "") }
    activity?.let {
      viewDelegate.setupRefresh(it, {
        presenter.loadLatestTask(studyId ?: "")
        viewDelegate.page = 1
        presenter.loadAchievement(studyId ?: "", viewDelegate.page)
      }, {
        // Load-more increments the page before requesting it. For example, from page 1 it loads
        // page 2.
        viewDelegate.page += 1
        presenter.loadAchievement(studyId ?: "", viewDelegate.page)
      })
    }

  }

  /**
   * Any "work_update" event on the bus makes the view delegate refresh its data.
   */
  private val eventListener = object : EventListener {
    override fun getEventName(): String = "work_update"
    override fun onEvent(event: BusEvent) = viewDelegate.refreshData()
  }
}
