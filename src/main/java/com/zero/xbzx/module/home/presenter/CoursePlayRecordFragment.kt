/*
 * Hosts the play-history list by pairing a CoursePlayRecordPresenter view delegate with a
 * PlayHistoryPresenter. initData wires refresh and load-more callbacks, loads the first page, and
 * keeps shown courses in step with "course_item_update" bus events. The bus listener is registered
 * in initData and unregistered in onDestroyView, so updates reach the view only while it exists.
 */
package com.zero.xbzx.module.home.presenter

import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.module.home.presenter2.PlayHistoryPresenter
import com.zero.xbzx.module.home.view.CoursePlayRecordPresenter

class CoursePlayRecordFragment : AppBaseFragment<CoursePlayRecordPresenter, PlayHistoryPresenter>() {
    override fun getViewClass(): Class<CoursePlayRecordPresenter> {
        return CoursePlayRecordPresenter::class.java
    }

    override fun createPresenter(): PlayHistoryPresenter {
        return PlayHistoryPresenter()
    }

    override fun initData() {
        val coursePlayRecordPresenter = viewDelegate

        if (coursePlayRecordPresenter != null) {
            // The first lambda resets the page to 1 before loading, which is the refresh path. The
            // second loads whatever page the view reports, without changing the page here.
            coursePlayRecordPresenter.setupList({
                getCourseView(this@CoursePlayRecordFragment).setPage(1)
                getCoursePresenter(this@CoursePlayRecordFragment).loadPlayHistory(getCourseView(this@CoursePlayRecordFragment).getPage())
            }, {
                getCoursePresenter(this@CoursePlayRecordFragment).loadPlayHistory(getCourseView(this@CoursePlayRecordFragment).getPage())
            })
        }

        // The initial load uses the view's current page rather than forcing page 1.
        presenter.loadPlayHistory(viewDelegate.getPage())
        EventBus.getInstance().register(courseUpdateObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getInstance().unregister(courseUpdateObserver)
    }

    private val courseUpdateObserver = object : EventListener {
        // Only the first param is checked, and only a Course is applied; null or empty params and
        // other payload types are ignored.
        override fun onEvent(event: BusEvent) {
            val args = event.params
            if (args != null && args.isNotEmpty()) {
                val `object` = event.params[0]
                if (`object` is Course) {
                    getCourseView(this@CoursePlayRecordFragment).updateCourse(`object`)
                }
            }
        }

        override fun eventName(): String {
            return "course_item_update"
        }
    }

    /**
     * These static accessors let the lambdas and the listener reach the fragment's viewDelegate
     * and presenter.
     */
    companion object {

        fun getCourseView(coursePlayRecordFragment: CoursePlayRecordFragment): CoursePlayRecordPresenter {
            return coursePlayRecordFragment.viewDelegate
        }

        fun getCoursePresenter(coursePlayRecordFragment: CoursePlayRecordFragment): PlayHistoryPresenter {
            return coursePlayRecordFragment.presenter
        }
    }


}
