/*
 * Fetches entry info for the poster view and dismisses the shared loading dialog only once a set
 * number of requests have finished. Both callbacks of loadEntryInfo count a finish and check the
 * target before setting the view's info, which is null on failure.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.module.studygroup.view.OvertakePosterView
import java.util.concurrent.atomic.AtomicInteger

class CalligraphyPresenter : BasePresenter<OvertakePosterView, CalligraphyApi>() {

    /**
     * Defaults to 1, so one loadEntryInfo dismisses loading; with setTargetCount(2) the first
     * finish leaves the dialog up and the second dismisses it.
     */
    private val targetCount = AtomicInteger(1)
    private var finishedCount = AtomicInteger()

    fun loadEntryInfo() {
        request(api.getEntryInfo(), { r ->
            incrementFinished()
            hideLoadingIfDone()
            view.info = r.result
        }, { message, _ ->
            incrementFinished()
            hideLoadingIfDone()
            if (message.isNotBlank()) {
                view?.showToast(message)
            }
            view.info = null
        })
    }

    fun hideLoadingIfDone() {
        // Using >= means every finish after the target is reached dismisses again.
        if (finishedCount.get() >= targetCount.get()) {
            LoadingUtils.dismiss()
        }
    }

    fun incrementFinished() {
        finishedCount.incrementAndGet()
    }

    override fun createApi(): CalligraphyApi {
        return RetrofitHelper.create(CalligraphyApi::class.java)
    }

    fun setTargetCount(count: Int) {
        this.targetCount.set(count)
    }
}
