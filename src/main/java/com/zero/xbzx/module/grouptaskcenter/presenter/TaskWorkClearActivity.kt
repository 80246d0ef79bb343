/*
 * Ties the upload list of one task to its presenter. Pull-to-refresh resets the page to 1 and
 * reloads both the task detail and the first page, while load-more raises the shared page counter
 * before asking for the next page.
 */
package com.zero.xbzx.module.grouptaskcenter.presenter

import android.os.Bundle
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.grouptaskcenter.view.WorkClearView
import com.zero.xbzx.module.studygroup.presenter2.WorkClearPresenter

/** A group task's uploads (extras "id" = studyId, "task_id"). */
open class TaskWorkClearActivity : AppBaseActivity<WorkClearView, WorkClearPresenter>() {
    override fun getViewDelegateClass() = WorkClearView::class.java

    override fun getDataBinder() = WorkClearPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val taskId = intent.getStringExtra("task_id") ?: ""
        mViewDelegate.get<android.view.View>(com.zero.hyzx.student.R.id.iv_back).setOnClickListener { finish() }
        mViewDelegate.setupRefresh(this, {
            mViewDelegate.page = 1
            mBinder.loadWorkClearDetail(taskId)
            mBinder.loadTaskWorkClear(mViewDelegate.page, taskId)
        }, {
            // The view lowers page again when this load fails, so the next try asks for the same
            // page.
            mViewDelegate.page++
            mBinder.loadTaskWorkClear(mViewDelegate.page, taskId)
        })
    }
}
