/*
 * Runs the recharge screen with RechargePresenter as its view delegate. onCreate builds the views
 * and wires the buy button. Each onResume asks PayApi for the account and VIP state, stores the
 * VIP flag in UserPrefs and hands the account to the delegate. The public methods load the offers,
 * open a PayDialog, open the invite screen, broadcast a balance change or set the status bar for
 * other callers. Every network call joins one CompositeDisposable, which onDestroy clears along
 * with any open PayDialog.
 */
package com.zero.xbzx.module.money.presenter

import com.zero.xbzx.module.usercenter.presenter.InviteTeacherActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.xbzx.R
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.api.pay.model.PayConfig
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.StatusBarHelper
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.money.recharge.RechargePresenter
import io.reactivex.disposables.CompositeDisposable

/**
 * Recharges 学豆: the balance, the offers grid and the invite offers (RechargePresenter); an offer is paid with
 * real money through PayDialog, and the balance is asked again when the screen comes back.
 */
class StudentRechargeActivity : BaseActivity<RechargePresenter, DataBinder<*, *>>() {
    /**
     * Clearing this set in onDestroy drops pending callbacks, so none of them reach mViewDelegate
     * after the activity is gone.
     */
    private val requests = CompositeDisposable()
    /**
     * Keeps at most one pay dialog on screen, because recharge dismisses the previous one before
     * it builds a new one.
     */
    private var payDialog: PayDialog? = null

    override fun getViewDelegateClass(): Class<RechargePresenter> = RechargePresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewDelegate.initViews()
        // "立即充值" pays the offer chosen in the grid (in invite mode bindInviteTier sets its own action)
        findViewById<View>(R.id.tv_buy).setOnClickListener { mViewDelegate.getSelectedConfig()?.let { recharge(it) } }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the balance after the user comes back from paying or
        // from another screen.
        loadAccount()
    }

    private fun loadAccount() {
        requests.add(RetrofitHelper.create(PayApi::class.java).queryAccountAndVip(true).schedulerTransform()
            .subscribe({ response ->
                response.result?.let { central ->
                    central.vipUser?.let { UserPrefs.setVipUser(it) }
                    // The VIP flag and the account are each applied only when present; a null
                    // result changes nothing.
                    central.account?.let { mViewDelegate.bindAccount(it) }
                }
            }, { ToastUtils.show("网络异常，请稍后再试") }))
    }

    fun loadPayConfigs() {
        // A null result list reaches applyPayConfigs as null; otherwise the delegate gets a
        // mutable copy.
        requests.add(RetrofitHelper.create(PayApi::class.java).getPayConfigs().schedulerTransform()
            .subscribe({ mViewDelegate.applyPayConfigs(it.result?.toMutableList()) }, { ToastUtils.show("网络异常，请稍后再试") }))
    }

    fun recharge(config: PayConfig) {
        payDialog?.dismiss()
        // Both amounts go to the dialog as text, together with the user's stored education level.
        payDialog = PayDialog(this, config.recharge.toString(), config.actualAmount.toString(), UserPrefs.getEducation())
        payDialog!!.show()
    }

    fun invite() {
        startActivity(Intent(this, InviteTeacherActivity::class.java).putExtra("invite_user_type", 3))
    }

    fun onBalanceChanged() {
        // Broadcasts "account_money_change" so other screens that listen on the bus can reload the
        // balance.
        EventBus.getInstance().post(BusEvent("account_money_change"))
    }

    fun setStatusBarMode(light: Boolean, color: Int) {
        StatusBarHelper.setStatusBarMode(this, light)
    }

    override fun onDestroy() {
        requests.clear()
        // Dismissing here keeps the dialog window from outliving its activity.
        payDialog?.dismiss()
        super.onDestroy()
    }
}
