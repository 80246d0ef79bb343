package com.zero.xbzx.module.login.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.zero.hyzx.student.R
import com.zero.xbzx.api.app.LaunchApi
import com.zero.xbzx.api.app.mode.CommerInfo
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import io.reactivex.disposables.Disposable

/**
 * The start screen: shows the logo, asks the server for the commercial splash and goes on once.
 * On the first run ([guideRequired]) it goes to the guide without asking; otherwise a commercial
 * splash with an image goes to [onCommerInfoReceived], and no splash, a failed call or no answer
 * within [WAIT_MS] goes to [navigateNext]. The logo stays at least [MIN_SHOW_MS].
 */
abstract class SplashActivity : AppBaseActivity<BaseMvpView, DataBinder<*, *>>() {
    /** First run: the guide is shown before anything else. */
    protected var guideRequired = false

    private val handler = Handler(Looper.getMainLooper())
    private var request: Disposable? = null
    private var moved = false
    private var shownAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        shownAt = SystemClock.uptimeMillis()
        guideRequired = CommonPrefs.isFirstRunStudent()
        if (guideRequired) {
            handler.postDelayed({ moveOn(null) }, MIN_SHOW_MS)
            return
        }
        handler.postDelayed({ moveOn(null) }, WAIT_MS)
        request = RetrofitHelper.create(LaunchApi::class.java).commerInfo()
            .schedulerTransform()
            .subscribe({ response ->
                val info = if (response.isSuccess) response.result else null
                afterMinimum { moveOn(if (info?.imgUrl.isNullOrEmpty()) null else info) }
            }, { afterMinimum { moveOn(null) } })
    }

    private fun afterMinimum(action: () -> Unit) {
        val left = MIN_SHOW_MS - (SystemClock.uptimeMillis() - shownAt)
        if (left > 0) handler.postDelayed(action, left) else action()
    }

    private fun moveOn(commerInfo: CommerInfo?) {
        if (moved || isFinishing) return
        moved = true
        handler.removeCallbacksAndMessages(null)
        request?.dispose()
        UserPrefs.setSplashTime(System.currentTimeMillis())
        if (commerInfo != null) onCommerInfoReceived(commerInfo) else navigateNext()
    }

    /** A commercial splash is to be shown. */
    open fun onCommerInfoReceived(commerInfo: CommerInfo) {}

    /** The splash is over: the next screen. */
    open fun navigateNext() {}

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        const val MIN_SHOW_MS = 1000L
        const val WAIT_MS = 3000L
    }
}
