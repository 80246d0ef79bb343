/*
 * The fragment wires its two buttons to the presenter, the view class reads the trimmed phone and
 * code fields, and the presenter checks the input, calls the account API and reports back through
 * view?.fragment. A successful send starts the get-code countdown through startCountdown. A
 * successful bind stores the returned user and hands control to onNextStep. Both requests share
 * one error callback. The fragment owns the countdown timer and cancels it whenever a new one
 * starts or the view is destroyed.
 */
package com.zero.xbzx.module.login.presenter.fragment

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import com.zero.hyzx.student.R
import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.IdCardValidator
import com.zero.xbzx.download.UserInfoStore
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.common.mvp.databind.BasePresenter as DataPresenter

/**
 * Binds a phone number to the signed-in account: the number gets an SMS code ("bind"), the code
 * binds it and the stored user is updated. Then, as after skipping, [onNextStep] moves on.
 */
abstract class BindPhoneFragment : AppBaseFragment<BindPhoneView, BindPhonePresenter>() {
    /**
     * The running get-code countdown, or null; it is kept so that at most one timer drives the
     * button and it can be cancelled with the view.
     */
    private var timer: CountDownTimer? = null

    /** After binding or skipping: where the user goes next. */
    abstract fun onNextStep()

    /** Back on this screen skips binding. */
    open fun handleBackPress() {
        onNextStep()
    }

    override fun getViewClass(): Class<BindPhoneView> = BindPhoneView::class.java

    override fun createPresenter(): BindPhonePresenter = BindPhonePresenter()

    override fun bindEventListener() {
        // Only the phone is read here; the presenter's sendCode checks whether it is valid.
        viewDelegate.get<View>(R.id.getCodeTv).setOnClickListener { presenter.sendCode(viewDelegate.phone()) }
        viewDelegate.get<View>(R.id.bindBtn).setOnClickListener {
            presenter.bind(viewDelegate.phone(), viewDelegate.code())
        }
    }

    /**
     * The presenter calls this after a code was sent; cancelling first means repeated sends never
     * leave two timers writing the same button.
     */
    fun startCountdown() {
        timer?.cancel()
        timer = startCodeCountdown(viewDelegate.get(R.id.getCodeTv), "s", "获取验证码")
    }

    override fun onDestroyView() {
        // Cancelling stops ticks once the views are gone, and nulling lets the next view start
        // fresh.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }
}

/** The bind-phone screen's views (fragment_bind_phone). */
class BindPhoneView : BasePresenter<BindPhoneFragment>() {
    override fun getLayoutId() = R.layout.fragment_bind_phone

    fun phone(): String = get<EditText>(R.id.bindPhoneEdit).text.toString().trim()

    fun code(): String = get<EditText>(R.id.bindCodeEdit).text.toString().trim()
}

/** Sends the bind code and binds the phone. */
class BindPhonePresenter : DataPresenter<BindPhoneView, AccountApi>() {
    override fun createApi(): AccountApi = RetrofitHelper.create(AccountApi::class.java)

    /**
     * Both requests use this: any failure clears the loading indicator and shows the message. Only
     * bind shows the indicator, so after sendCode the hide has no matching show.
     */
    private val errorCallback = ErrorCallback { message, _ ->
        view?.hideLoading()
        view?.showError(message)
    }

    fun sendCode(phone: String) {
        // An invalid number stops here with a toast, before any request is made.
        if (!IdCardValidator.isPhoneNumber(phone)) {
            view?.showToast("请输入正确的手机号")
            return
        }
        // "bind" is the SMS purpose sent to the server. The countdown starts only on success, so a
        // failed send leaves the button enabled.
        request(api.sendSmsCode(phone, "bind"), SuccessCallback<ResultResponse<Boolean>> {
            view?.showToast("验证码已发送")
            view?.fragment?.startCountdown()
        }, errorCallback)
    }

    fun bind(phone: String, code: String) {
        if (!IdCardValidator.isPhoneNumber(phone)) {
            view?.showToast("请输入正确的手机号")
            return
        }
        // Only emptiness is checked here; whether the code is correct is left to the server.
        if (code.isEmpty()) {
            view?.showToast("请输入验证码")
            return
        }
        view?.showLoading()
        // On success the returned user is stored when present; a null result still counts as bound
        // and moves on.
        request(api.bindPhone(phone, code), SuccessCallback<ResultResponse<UserInfo>> { response ->
            view?.hideLoading()
            response.result?.let { UserInfoStore.saveUserInfo(it) }
            view?.showToast("绑定成功")
            view?.fragment?.onNextStep()
        }, errorCallback)
    }
}
