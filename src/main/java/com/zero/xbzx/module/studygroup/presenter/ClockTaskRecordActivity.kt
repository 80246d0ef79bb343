/*
 * Lists check-in task records for the study id from the "id" intent extra, paging through
 * ClockRecordPresenter. Refresh sets the page to 1 before loading, while load-more requests the
 * current page without changing it in this class.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.studygroup.presenter2.ClockRecordPresenter
import com.zero.xbzx.module.studygroup.view.ClockTaskRecordPresenter
import com.zero.xbzx.ui.TitleBarLayout

class ClockTaskRecordActivity : AppBaseActivity<ClockTaskRecordPresenter, ClockRecordPresenter>() {
    override fun getViewDelegateClass(): Class<ClockTaskRecordPresenter> {
        return ClockTaskRecordPresenter::class.java
    }

    override fun getDataBinder(): ClockRecordPresenter {
        return ClockRecordPresenter()
    }

    /**
     * Read from the "group_type" extra, and it keeps 100 when that extra is absent.
     */
    var groupType = 100

    private lateinit var studyId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        studyId = intent.getStringExtra("id") ?: ""
        groupType = intent.getIntExtra("group_type", 100)
        // Unlike the other screens, onCreate starts no load itself; records come only through
        // these list callbacks.
        mViewDelegate.initList({
            mViewDelegate.page = 1
            mBinder.loadClockTaskRecords(studyId, mViewDelegate.page)
        }, {
            mBinder.loadClockTaskRecords(studyId, mViewDelegate.page)
        })

        findViewById<TitleBarLayout>(R.id.titleView).let {
            it.leftIconView.setOnClickListener {
                finish()
            }
        }
    }
}
