/*
 * Lets a web page start a payment and hears back when it is paid. The page calls payOrBuy through
 * the JavaScript bridge. That call packs the order into a PayInfo and posts it to mHandler.
 * handleMessage then registers one EventSubscriber on the EventBus and shows a PayDialog.
 * Completion is seen in one of two ways: the subscriber receives an event, or onResume finds
 * payDialog.isPaid. Either way the page's paySuccessEvent() script is called, the subscriber is
 * unregistered and the dialog is dropped. The page's paySuccessEvent and buyStarCardSuccess calls
 * then branch on the payType saved when the dialog opened.
 */
package com.zero.xbzx.module.h5

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.webkit.JavascriptInterface
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.evaluation.event.EventSubscriber
import com.zero.xbzx.module.money.presenter.PayDialog
import com.zero.xbzx.module.usercenter.h5.WebViewActivity
import com.zero.xbzx.module.vipuser.presenter.StudentVipPaySuccessActivity

class WebActivity : WebViewActivity() {

    /**
     * Marks handler messages that carry a PayInfo; handleMessage ignores every other what value.
     */
    private val payMessageWhat = 300

    private var payDialog: PayDialog? = null

    private var payObserver: EventSubscriber? = null

    /**
     * Pay type of the latest order. paySuccessEvent branches on it: 1 posts a balance refresh, 8
     * leaves the screen, and any other value does nothing.
     */
    private var payType: Int? = null

    /**
     * Comes from the "is_finish" extra. When it is true, a type-8 payment closes the screen
     * without opening the success screen.
     */
    private var finishOnPaid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishOnPaid = intent.getBooleanExtra("is_finish", false)
    }

    override fun onResume() {
        super.onResume()
        // Handles a payment that was finished while this screen was in the background. On return
        // it runs the same completion steps as the subscriber, except that the dialog is not
        // dismissed here.
        if (IntentUtils.isNotNull(payDialog)) {
            if (payDialog!!.isPaid) {
                payDialog!!.setPaying(false)
                mWebView.loadUrl("javascript:paySuccessEvent()")
                payObserver?.let { EventBus.getInstance().unregister(it) }
                payObserver = null
                payDialog = null
            }
        }
    }

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        if (msg?.what == payMessageWhat && msg.obj is PayInfo) {
            // Only one subscriber is registered at a time; later orders reuse it until a
            // completion clears it.
            if (IntentUtils.isNull(payObserver)) {
                payObserver = EventSubscriber(object : EventSubscriber.Callback {
                    // The event value is ignored, so any event that reaches this subscriber counts
                    // as a finished payment.
                    override fun onEvent(event: Int) {
                        payDialog?.setPaying(false)
                        mWebView.loadUrl("javascript:paySuccessEvent()")
                        payObserver?.let { EventBus.getInstance().unregister(it) }
                        payObserver = null
                        payDialog?.dismiss()
                        payDialog = null
                    }
                })
                EventBus.getInstance().register(payObserver!!)
            }
            val msgObj = msg.obj as PayInfo
            payType = msgObj.payType
            // A null amount is shown as "0"; an amount of 1999 becomes "1999".
            payDialog = PayDialog(this, msgObj.number, (msgObj.amount ?: 0).toString(), "")
            // A null payType falls back to 1.
            payDialog!!.setPayType(msgObj.payType ?: 1)
            payDialog?.show()
        }
    }


    @JavascriptInterface
    fun payOrBuy(type: Int, number: String, amount: Int) {
        // Quick repeated calls from the page are dropped, so double taps do not open two dialogs.
        if (ClickUtils.isFastClick()) {
            return
        }
        val msg = Message.obtain()
        msg.what = payMessageWhat
        val payInfo = PayInfo()
        payInfo.number = number
        payInfo.amount = amount
        payInfo.payType = type
        msg.obj = payInfo
        mHandler.sendMessage(msg)
    }


    @JavascriptInterface
    fun paySuccessEvent() {
        // Before any order payType is null, so neither branch runs.
        if (payType == 1) {
            //支付成功后通知刷新余额
            EventBus.getInstance().post(BusEvent("account_money_change"))
        } else if (payType == 8) {
            if (!finishOnPaid) {
                startActivity(Intent(applicationContext, StudentVipPaySuccessActivity::class.java))
            }
            // Type 8 always finishes, whether or not the success screen was started.
            finish()
        }
    }

    @JavascriptInterface
    fun buyStarCardSuccess() {
        EventBus.getInstance().post(BusEvent("event_buy_star_card_suc"))
        // Posts the star-card event first, then runs the same payType branching, so a type-8 order
        // also closes the screen.
        paySuccessEvent()
    }

    override fun onDestroy() {
        payDialog?.dismiss()
        payDialog = null
        // Unregistering here keeps bus events from reaching the subscriber after this activity is
        // destroyed.
        if (IntentUtils.isNotNull(payObserver)) {
            payObserver?.let { EventBus.getInstance().unregister(it) }
        }
        super.onDestroy()
    }

}
