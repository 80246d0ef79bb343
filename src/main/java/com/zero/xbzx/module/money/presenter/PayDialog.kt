/*
 * State moves in three steps: pay() asks the server for an order in the chosen way, a non-empty
 * order id is stored, and refreshPayState() checks that id until the server reports it paid.
 * paying blocks a second order while one is in flight, and isPaid makes PAY_RESULT fire at most
 * once per dialog. All requests live in one CompositeDisposable that dismiss() clears. The check
 * repeats whenever the dialog window regains focus.
 */
package com.zero.xbzx.module.money.presenter

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.download.AmountFormatter
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.evaluation.event.EventSubscriber
import com.zero.xbzx.util.IntentUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * Real-money payment of [amount] (hundredths) for goods [number] of [payType]: the user picks WeChat Pay or
 * Alipay, the server opens an unpaid order and the payment app is handed over. Whether the order got paid is
 * asked again each time the screen comes back; once paid, [isPaid] holds and [EventSubscriber.PAY_RESULT]
 * is posted with the pay type.
 */
class PayDialog(
    activity: Activity,
    private val number: String?,
    private val amount: String,
    private val education: String?
) : Dialog(activity) {
    /**
     * Units bought; 1 unless the package constructor sets it.
     */
    private var count = 1
    /**
     * Sent as the order's type and posted with PAY_RESULT; it defaults to 1.
     */
    private var payType = 1
    /**
     * Set only by a successful createOrder; until then refreshPayState returns without a request.
     */
    private var orderId: String? = null
    private var paying = false
    /**
     * It is cleared, not disposed, in dismiss, so the same container still takes requests if the
     * dialog is shown again.
     */
    private val requests = CompositeDisposable()

    var isPaid = false
        private set

    /** A package bought [count] times for [education] ([payType] 6 is the TW package). */
    constructor(activity: Activity, amount: String, count: Int, education: String?, payType: Int) :
            this(activity, "", amount, education) {
        // Packages pass "" as number, so createOrder sends an empty goods number for them.
        this.count = count
        this.payType = payType
    }

    fun setPayType(type: Int) {
        payType = type
    }

    /**
     * Lets a caller set or clear the in-flight flag; while it is true, pay() ignores clicks.
     */
    fun setPaying(paying: Boolean) {
        this.paying = paying
    }

    override fun show() {
        setContentView(buildSheet())
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        super.show()
    }

    /**
     * Clearing first drops any pending order or status request, so no toast or event follows a
     * closed dialog.
     */
    override fun dismiss() {
        requests.clear()
        super.dismiss()
    }

    /**
     * Focus also arrives on the first show; with no orderId yet, refreshPayState returns at once.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) refreshPayState()
    }

    /** Asks the server whether the order was paid. */
    fun refreshPayState() {
        val id = orderId ?: return
        // Once paid, no more requests are made.
        if (isPaid) return
        requests.add(RetrofitHelper.create(PayApi::class.java).isOrderPaid(id)
            .schedulerTransform()
            .subscribe({
                // isPaid is checked again here because two status requests can overlap, one from
                // focus and one from handOver; only the first success posts.
                if (it.isSuccess && it.result == true && !isPaid) {
                    isPaid = true
                    paying = false
                    EventBus.getInstance().post(BusEvent(EventSubscriber.PAY_RESULT, payType))
                }
            }, {}))
    }

    private fun pay(way: Int) {
        // A second tap while an order is being created is ignored.
        if (paying) return
        paying = true
        requests.add(RetrofitHelper.create(PayApi::class.java)
            .createOrder(payType, amount, number ?: "", count, education ?: "", way)
            .schedulerTransform()
            .subscribe({
                // A success with a null or empty order id counts as a failure; an empty server
                // message falls back to 下单失败.
                if (!it.isSuccess || it.result.isNullOrEmpty()) {
                    paying = false
                    ToastUtils.show(it.message.ifEmpty { "下单失败" })
                    return@subscribe
                }
                orderId = it.result
                handOver(way)
            }, {
                // paying is reset on every failure path so the user can try again.
                paying = false
                ToastUtils.show("网络异常，请稍后再试")
            }))
    }

    private fun handOver(way: Int) {
        // Clears paying so another way can be chosen, then checks the new order at once.
        paying = false
        // For WeChat, 请先安装微信 shows only when the WeChat app is not installed.
        if (way == WAY_WECHAT) {
            val wxApi = WXAPIFactory.createWXAPI(context, AppConfig.getWXAppId())
            ToastUtils.show(if (wxApi.isWXAppInstalled) "微信支付未完成" else "请先安装微信")
        } else {
            ToastUtils.show("支付宝支付未完成")
        }
        refreshPayState()
    }

    private fun buildSheet(): LinearLayout {
        val padding = IntentUtils.dpToPx(context, 16f).toInt()
        val sheet = LinearLayout(context)
        sheet.orientation = LinearLayout.VERTICAL
        sheet.setPadding(padding, padding, padding, padding)
        fun row(label: String, action: () -> Unit) = sheet.addView(TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            setPadding(0, padding / 2, 0, padding / 2)
            setOnClickListener { action() }
        })
        sheet.addView(TextView(context).apply {
            // amount is a string of hundredths; a non-numeric value is shown as 0.
            text = "支付金额：￥${AmountFormatter.format(amount.toIntOrNull() ?: 0)}"
            gravity = Gravity.CENTER
        })
        row("微信支付") { pay(WAY_WECHAT) }
        row("支付宝支付") { pay(WAY_ALIPAY) }
        row("取消") { dismiss() }
        return sheet
    }

    companion object {
        const val WAY_WECHAT = 1
        const val WAY_ALIPAY = 2
    }
}
