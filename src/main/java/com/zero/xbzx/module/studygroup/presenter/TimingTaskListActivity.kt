/*
 * Shows a paged list of timing records for one task, picked by the "id" intent extra, by pairing
 * TimingTaskViewDelegate with TimingPresenter3. The delegate's refresh and load-more callbacks
 * call the presenter's loadTimingRecords. A bus listener for "timing_task_update" makes the
 * delegate refresh. The listener is registered in onCreate and removed in onDestroy, so the bus
 * holds no reference to it past the activity's life.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import android.view.View
import com.zero.xbzx.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.studygroup.presenter2.TimingPresenter3
import com.zero.xbzx.module.studygroup.view.TimingTaskViewDelegate

class TimingTaskListActivity : AppBaseActivity<TimingTaskViewDelegate, TimingPresenter3>() {
    private var taskId: String? = null
    /**
     * Kept as a field so the same instance can be unregistered in onDestroy.
     */
    private val taskUpdateListener = object : EventListener {
        override fun onEvent(event: BusEvent?) {
            mViewDelegate.refresh()
        }

        override fun getEventName(): String = "timing_task_update"
    }

    override fun getDataBinder(): TimingPresenter3 = TimingPresenter3()

    override fun bindEventListener() {
        mViewDelegate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.custom_title_bar_left_icon -> {
                        finish()
                    }
                }
            }
        }, R.id.custom_title_bar_left_icon)
    }

    override fun getViewDelegateClass(): Class<TimingTaskViewDelegate> = TimingTaskViewDelegate::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getInstance().register(taskUpdateListener)
        taskId = intent.getStringExtra("id")
        mViewDelegate.setupRefresh({
            if (mViewDelegate != null && mBinder != null) {
                mViewDelegate.setPage(1)
                // A missing task id is sent as an empty string, and refresh always restarts at
                // page 1.
                mBinder.loadTimingRecords(taskId ?: "", mViewDelegate.getPage())
            }
        }, {
            if (mViewDelegate != null && mBinder != null) {
                // Load-more asks for whatever page the delegate currently holds; the page is not
                // changed here.
                mBinder.loadTimingRecords(taskId ?: "", mViewDelegate.getPage())
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(taskUpdateListener)
    }
}
