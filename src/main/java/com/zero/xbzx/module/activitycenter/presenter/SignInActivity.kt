/*
 * onCreate reads the exchange extras and hands them to SignInPresenter. It then wires the back,
 * check-in, two task and welfare-centre buttons, registers for "integral_exchange_suc", and starts
 * the check-in info and goods loads side by side. Every request goes through [call], which hides
 * the loading view and then either passes the result on or shows the message as a toast. Requests
 * are kept in [disposables], so onDestroy can drop them together with the bus listener. An
 * exchange reported on the bus reloads the points, and a RESULT_OK for request code 1 closes this
 * screen with RESULT_OK.
 */
package com.zero.xbzx.module.activitycenter.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.api.question.StudentAnswerApi
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.activitycenter.data.ActivityCenterApi
import com.zero.xbzx.module.activitycenter.view.SignInPresenter
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.ui.TitleBarLayout
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * 每日签到: today's check-in, the points grid, the point tasks and the points shop (SignInPresenter
 * is its view). Opened for an exchange ("sign_in_exchange" = true, the card type under
 * "sign_in_exchange_type", or "type" as the teacher screens send it) it scrolls to the shop, and an
 * exchange of that card type returns RESULT_OK to the caller.
 */
class SignInActivity : AppBaseActivity<SignInPresenter, DataBinder<*, *>>() {

    private val disposables = CompositeDisposable()

    /**
     * Each successful exchange reloads the check-in info, so the points shown follow the server.
     */
    private val exchangeListener = object : EventListener {
        override fun getEventName(): String = "integral_exchange_suc"

        override fun onEvent(event: BusEvent) {
            loadSignInfo()
        }
    }

    override fun getViewDelegateClass(): Class<SignInPresenter> = SignInPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fromExchange = intent.getBooleanExtra("sign_in_exchange", false)
        // "sign_in_exchange_type" takes precedence; if it is missing, "type" is read, and 0 is
        // used when neither extra is set.
        val exchangeType = intent.getIntExtra("sign_in_exchange_type", intent.getIntExtra("type", 0))
        mViewDelegate.initViews(fromExchange, exchangeType)
        findViewById<TitleBarLayout>(R.id.titleView).leftIconView.setOnClickListener { finish() }
        mViewDelegate.signText.setOnClickListener { signIn() }
        // The numbers 17 and 18 go on to receiveTask, which uses them to tell the presenter which
        // task row to update and which id to clear.
        mViewDelegate.taskButton1.setOnClickListener { receiveTask(mViewDelegate.taskId1, 17) }
        mViewDelegate.taskButton2.setOnClickListener { receiveTask(mViewDelegate.taskId2, 18) }
        findViewById<View>(R.id.rlWelfareCenter).setOnClickListener { startActivity(Intent(this, LottoActivity::class.java)) }
        EventBus.getInstance().register(exchangeListener)
        loadSignInfo()
        loadGoods()
    }

    /**
     * This lets code that holds the Activity switch the presenter's loading view.
     */
    fun showLoading(show: Boolean) {
        if (show) mViewDelegate.showLoading() else mViewDelegate.hideLoading()
    }

    /**
     * Unlike LottoActivity's call, a success with a null result is still passed on, so every
     * callback here checks for null.
     */
    private fun <T> call(observable: Observable<ResultResponse<T>>, onResult: (T?) -> Unit) {
        disposables.add(observable.schedulerTransform().subscribe({ response ->
            mViewDelegate.setLoadingVisible(false)
            if (response.isSuccess) onResult(response.result) else ToastUtils.show(response.message)
        }, { error ->
            mViewDelegate.setLoadingVisible(false)
            // The loading view is already hidden at this point, and only a non-blank error message
            // is shown.
            ErrorHandler.handle(error) { msg, _ -> if (!msg.isNullOrBlank()) ToastUtils.show(msg) }
        }))
    }

    private fun loadSignInfo() {
        call(RetrofitHelper.create(StudentAnswerApi::class.java).signinfo()) { info ->
            if (info != null) mViewDelegate.showSignInfo(info)
        }
    }

    private fun loadGoods() {
        call(RetrofitHelper.create(ActivityCenterApi::class.java).integralGoods()) { goods ->
            mViewDelegate.setConvertList(goods)
            // This runs only after the goods arrive, so a failed load leaves the screen
            // unscrolled.
            mViewDelegate.scrollIfNeeded()
        }
    }

    private fun signIn() {
        mViewDelegate.setLoadingVisible(true)
        // An empty string is sent when no education value is stored.
        call(RetrofitHelper.create(StudentAnswerApi::class.java).signinfoGo(UserPrefs.getEducation() ?: "")) { result ->
            if (result != null) {
                // The dialog and the screen both use the check-in result directly before the full
                // reload below.
                mViewDelegate.showSignSuccessDialog(result)
                mViewDelegate.showSignInfo(result)
            }
            // The check-in info is reloaded even when the result is null, so after every
            // successful check-in the screen is refreshed from the server.
            loadSignInfo()
        }
    }

    /** Without a task id from the server the task is not open yet, so the tap does nothing. */
    private fun receiveTask(taskId: String?, type: Int) {
        if (taskId.isNullOrEmpty()) return
        mViewDelegate.setLoadingVisible(true)
        call(RetrofitHelper.create(ActivityCenterApi::class.java).receiveTask(taskId)) { signInfo ->
            mViewDelegate.updateRewardState(signInfo, type)
            // Clearing the id makes a second tap on the same task return early instead of claiming
            // it again.
            if (type == 17) mViewDelegate.taskId1 = null else mViewDelegate.taskId2 = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The exchange asked for by the caller is done: hand the result back to it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Any other request code or result leaves this screen open.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        // Unregistering here stops the bus from calling loadSignInfo on a destroyed screen.
        EventBus.getInstance().unregister(exchangeListener)
        disposables.clear()
        super.onDestroy()
    }
}
