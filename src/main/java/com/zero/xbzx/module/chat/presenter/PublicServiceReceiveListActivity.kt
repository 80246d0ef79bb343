/*
 * Lists the receivers of one assistantship campaign, whose id comes from the "id" extra, through
 * AssistantshipListPresenter. Refresh resets the delegate's page to 1 before loading, and
 * load-more asks for the delegate's current page. autoRefresh starts the first load in place of a
 * direct call.
 */
package com.zero.xbzx.module.chat.presenter

import android.os.Bundle
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.chat.view.PublicServiceReceiveView
import com.zero.xbzx.module.teacher.AssistantshipListPresenter
import com.zero.xbzx.ui.TitleBarLayout

class PublicServiceReceiveListActivity : AppBaseActivity<PublicServiceReceiveView, AssistantshipListPresenter>() {

    /**
     * Readable from outside but set only here. It is "" when the extra is missing, and the
     * presenter still gets that value.
     */
    var activityId = ""
        private set

    override fun getDataBinder(): AssistantshipListPresenter {
        return AssistantshipListPresenter()
    }

    override fun getViewDelegateClass(): Class<PublicServiceReceiveView> {
        return PublicServiceReceiveView::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityId = intent.getStringExtra("id") ?: ""

        // The first lambda is the refresh action and the second is the load-more action.
        mViewDelegate.setupListeners({
            mViewDelegate.pageNumber = 1
            mBinder.loadAssistantships(activityId, mViewDelegate.pageNumber)
        }, {
            mBinder.loadAssistantships(activityId, mViewDelegate.pageNumber)
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

        findViewById<TitleBarLayout>(R.id.titleView).leftIconView.setOnClickListener {
            finish()
        }
    }
}
