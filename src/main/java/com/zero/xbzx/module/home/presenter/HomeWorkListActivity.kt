/*
 * Screen holding homework tabs. Back closes it, and the camera button opens the camera through the
 * view delegate once the user is logged in. An "event_home_work_upload" bus event refreshes
 * whichever tab is current. The delegate is initialized in onCreate, where the upload listener is
 * also registered, and the listener is unregistered in onDestroy.
 */
package com.zero.xbzx.module.home.presenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.module.home.view.HomeWorkTabsPresenter
import com.zero.xbzx.module.login.model.UserPrefs

@SuppressLint("Registered")
class HomeWorkListActivity : BaseActivity<HomeWorkTabsPresenter, DataBinder<*, *>>() {

    override fun bindEventListener() {
        mViewDelegate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.backIv -> finish()
                    // The camera action runs inside ErrorHandler.runSafely, and nothing happens
                    // when UserPrefs.ensureLogin() returns false.
                    R.id.camera -> ErrorHandler.runSafely {
                        if (UserPrefs.ensureLogin()) {
                            getActivityView(this@HomeWorkListActivity).openCamera()
                        }
                    }
                }
            }
        }, R.id.backIv, R.id.camera)
    }

    override fun getViewDelegateClass(): Class<HomeWorkTabsPresenter> {
        return HomeWorkTabsPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewDelegate.init(this)
        EventBus.getInstance().register(workUploadObserver)
    }


    private val workUploadObserver = object : EventListener {
        // The event contents are ignored, so any upload event simply refreshes the current tab.
        override fun onEvent(event: BusEvent?) {
            getActivityView(this@HomeWorkListActivity).refreshCurrentTab()
        }

        override fun eventName(): String? {
            return "event_home_work_upload"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(workUploadObserver)
    }

    companion object {

        /**
         * This static accessor lets the anonymous listeners reach mViewDelegate.
         */
        fun getActivityView(homeWorkListActivity: HomeWorkListActivity): HomeWorkTabsPresenter {
            return homeWorkListActivity.mViewDelegate
        }
    }
}
