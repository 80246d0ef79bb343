/*
 * Shows a bottom-anchored dialog for buying one star of a given type for an AoGroup, paid from the
 * account balance. The caller sets the group, price and star type before showing it. onCreate
 * fills the labels for that star type and starts an account query. The query's result controls
 * what the buy button does: open a recharge screen when the balance is short, ask for a new pay
 * password when the account has none, or open a password-entry pay dialog that posts the star
 * request. A successful payment writes starType onto the group, saves the group, posts an event,
 * runs the callback and closes the dialog; queryDisposable and payDisposable each keep a second
 * request from starting while one is pending.
 */
package com.zero.xbzx.module.money.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.enums.PayWay
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.api.pay.model.AccountInfo
import com.zero.xbzx.api.user.UserAuthApi
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.okhttp.result.ResultUtils
import com.zero.xbzx.common.utils.DeviceUtils
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.common.utils.KeyboardUtils
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.common.utils.PasswordEncoder
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.AmountFormatter
import com.zero.xbzx.download.PasswordDialog
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.money.presenter.SetPayPasswordActivity
import com.zero.xbzx.module.money.presenter.StudentRechargeActivity
import com.zero.xbzx.ui.PasswordEditView
import com.zero.xbzx.ui.dialog.CommonAlertDialog
import com.zero.xbzx.widget.BaseDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat

/**
 * 购买星星的Dialog
 */
class BuyStarDialog(context: Context) : BaseDialog(context, R.style.buy_star_dialog),
    View.OnClickListener {

    /**
     * Must be set through setGroup before a password is entered, because the pay request and the
     * success handler dereference it with !!, which throws on null.
     */
    private var group: AoGroup? = null

    /**
     * Invoked once after a successful payment, with the same group instance whose starType has
     * just been updated and saved.
     */
    var callback: ((AoGroup) -> Unit)? = null

    /**
     * 星星的作用类型
     */
    private var starType: Int = PayWay.红星.type

    /**
     * 星星价格
     */
    private var price = 0

    /**
     * Stays null until an account query succeeds with an account in its result. Until then, taps
     * on buyTv do nothing because onClick only acts inside account?.let.
     */
    private var account: AccountInfo? = null

    private val startLayout: View
    private val closeIv: ImageView
    private val starTypeIv: ImageView
    private val starTypeTv: TextView
    private val hintTv: TextView
    private val moneyTv: TextView
    private val buyStarTypeTv: TextView
    private val buyTv: TextView

    /**
     * Non-null while an account query is pending. Every success and error branch resets it to
     * null, so queryAccount can run again.
     */
    private var queryDisposable: Disposable? = null

    /**
     * Non-null while a star payment request is pending. Both result handlers reset it to null, so
     * a later finished password entry can send again.
     */
    private var payDisposable: Disposable? = null

    /**
     * Height -2 is WRAP_CONTENT. Together with bottom gravity and MATCH_PARENT width, this lays
     * the dialog out as a full-width sheet at the bottom of the window.
     */
    init {
        val view = layoutInflater.inflate(R.layout.dialog_buy_star, null)
        startLayout = view.findViewById(R.id.startLayout)
        closeIv = view.findViewById(R.id.closeIv)
        starTypeIv = view.findViewById(R.id.starTypeIv)
        starTypeTv = view.findViewById(R.id.starTypeTv)
        hintTv = view.findViewById(R.id.hintTv)
        moneyTv = view.findViewById(R.id.moneyTv)
        buyStarTypeTv = view.findViewById(R.id.buyStarTypeTv)
        buyTv = view.findViewById(R.id.buyTv)
        this.setContentView(view, ViewGroup.LayoutParams(-1, -2))
        val window = this.window
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val layoutParams = it.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = layoutParams
        }
    }


    /**
     * Reads starType and price as they are at this point, so setStarType and setPrice must be
     * called before the dialog is first shown. Later changes do not refresh the labels.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        queryAccount()
        // Only the blue and red types get styling; any other type leaves the layout's default
        // background, icon and texts.
        if (starType == PayWay.蓝星.type) {
            startLayout.setBackgroundResource(R.drawable.bg_buy_star_blue)
            starTypeIv.setImageResource(R.mipmap.ic_star_blue)
            starTypeTv.text = "1颗蓝星"
            buyStarTypeTv.text = "购买蓝星需消耗"
            hintTv.text = "送给解答满意的老师"
        } else if (starType == PayWay.红星.type) {
            startLayout.setBackgroundResource(R.drawable.bg_buy_star_red)
            starTypeIv.setImageResource(R.mipmap.ic_star_red)
            starTypeTv.text = "1颗红星"
            buyStarTypeTv.text = "购买红星需消耗"
            hintTv.text = "送给解答最满意的老师"
        }
        // The local name shadows the field. Only the displayed text is formatted, and the integer
        // field stays unchanged for the balance comparisons.
        val price = AmountFormatter.format(price)
        moneyTv.text = "${price}学豆"
        IntentUtils.setClickListeners(this, buyTv, closeIv)
    }

    /**
     * The loading indicator is shown even when a query is already pending and the request below is
     * skipped.
     */
    private fun queryAccount() {
        LoadingUtils.show("")
        if (queryDisposable == null) {
            queryDisposable = RetrofitHelper.create(PayApi::class.java)
                .queryAccountAndVip(true)
                .subscribeOn(Schedulers.io())
                .also {
                    // the mapped stream is not used, the original one is observed
                    if (ResultResponse::class.java == ResultResponse::class.java) {
                        it.map(AccountResultMapper).flatMap(AccountResultFlatMapper)
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The stored cloud time is the offset between local and server clocks. For
                        // example, a local time of 1000500 and a timestamp of 1000000 store 500. A
                        // missing timestamp, or one of zero or less, stores nothing.
                        if (it is ResultResponse<*>) {
                            it.timestamp?.let {
                                if (it > 0) {
                                    val currentTimeMillis = System.currentTimeMillis()
                                    UserPrefs.setCloudTime(currentTimeMillis - it)
                                }
                            }
                            if (ResultCode.Success == it.code) {
                                val result = it.result
                                result?.let {
                                    it.account?.let {
                                        this.account = it
                                        // Uses >= here, matching onClick, which sends the user to
                                        // recharge only when price > amount. An amount exactly
                                        // equal to the price therefore pays. For example, price
                                        // 300 with amount 300 shows the pay label, while amount
                                        // 299 shows the recharge label.
                                        if (it.amount >= price) {
                                            buyTv.text = "支付并答谢老师"
                                        } else {
                                            buyTv.text = "学豆不足去充值"
                                        }
                                    }
                                }
                                queryDisposable = null
                                LoadingUtils.dismiss()
                            } else {
                                val msg = it.message
                                if (msg.isNotBlank()) {
                                    ToastUtils.show(it.message)
                                }
                                queryDisposable = null
                                LoadingUtils.dismiss()
                            }
                        } else {
                            // A body that is not a ResultResponse is treated as success and its
                            // result is still read as the account.
                            val result = it.result
                            result?.let {
                                it.account?.let {
                                    this.account = it
                                    if (it.amount >= price) {
                                        buyTv.text = "支付并答谢老师"
                                    } else {
                                        buyTv.text = "学豆不足去充值"
                                    }
                                }
                            }
                            queryDisposable = null
                            LoadingUtils.dismiss()
                        }
                    }, {
                        // Network and processing failures end here. The message is shown only if
                        // it is not blank, and the pending marker and loading indicator are always
                        // cleared.
                        ErrorHandler.handle(it, object : ErrorCallback {
                            override fun onError(msg: String, code: ResultCode?) {
                                if (msg.isNotBlank()) {
                                    ToastUtils.show(msg)
                                }
                                queryDisposable = null
                                LoadingUtils.dismiss()
                            }
                        })
                    }
                )
                .apply {
                    // Results arrive through the main-thread scheduler, so when this is called
                    // from the main thread the branches that reset queryDisposable run after this
                    // assignment and are not overwritten by it.
                    queryDisposable = this
                }
        }
    }

    /**
     * Disposes the pending payment and clears the marker, letting the next finished password entry
     * start a new request.
     */
    private fun cancelPayment() {
        payDisposable?.let {
            it.dispose()
            payDisposable = null
        }
    }

    /**
     * Despite its name, the parameter is the raw integer price, divided by 100 for display.
     * Nothing is shown if the current activity is invalid.
     */
    private fun showPasswordDialog(priceStr: Int) {
        val activityStack = ActivityStack.getInstance()
        val context = activityStack.currentActivity()
        if (!IntentUtils.isActivityInvalid(context)) {
            val linearLayout = LayoutInflater.from(context)
                .inflate(R.layout.dialog_pay_way, null) as LinearLayout
            // The pay dialog is built on the current activity rather than this dialog's context,
            // and cannot be dismissed by touching outside it.
            val payWayDialog = Dialog(context, R.style.popup_fade_anim)
            payWayDialog.show()
            payWayDialog.setContentView(linearLayout)
            payWayDialog.setCanceledOnTouchOutside(false)
            val tvMoney = linearLayout.findViewById<TextView>(R.id.tvMoney)
            val tvOpenNotPassword = linearLayout.findViewById<TextView>(R.id.tvOpenNotPassword)
            // INVISIBLE rather than GONE, so the hidden label still takes up its space in the
            // layout.
            tvOpenNotPassword.visibility = View.INVISIBLE
            val decimalFormat = DecimalFormat("0.0")
            // DecimalFormat rounds to one decimal place with half-even rounding. For example, 250
            // gives "2.5" and 1999 gives 19.99, which is shown as "20.0".
            val moneytext =
                "" + decimalFormat.format((priceStr * 1.0) / 100)
            tvMoney.text = moneytext
            val etPassword = linearLayout.findViewById<PasswordEditView>(R.id.input_pay_password)
            etPassword.setOnFinishInput(object : PasswordEditView.OnPasswordInputFinish {
                override fun inputFinish(passdword: String) {
                    // Only a finished payment is cleared here; one still in flight keeps the null
                    // check below from sending a second request.
                    if (payDisposable?.isDisposed == true) cancelPayment()
                    if (payDisposable == null) {
                        LoadingUtils.show(this@BuyStarDialog.context.resources.getString(R.string.buy_star_paying))
                        // The password is encoded before it is sent, and the raw input is not
                        // kept.
                        val par = PasswordEncoder.encode(passdword)
                        // The request carries the group's id, subject value and receiver, plus the
                        // chosen star type and the encoded password.
                        payDisposable = RetrofitHelper.create(StarRequestApi::class.java)
                            .postStarRequest(
                                group!!.groupId,
                                group!!.subjectvalue,
                                group!!.recevier,
                                starType,
                                par
                            )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<ResultResponse<Boolean>> {
                                override fun accept(result: ResultResponse<Boolean>) {
                                    LoadingUtils.dismiss()
                                    val code = result.code
                                    // Success is judged by the numeric code 200, not by the
                                    // ResultCode.Success comparison used by the account query.
                                    if (code.code() == 200) {
                                        payWayDialog.dismiss()
                                        // The group is updated in memory before it is saved with
                                        // insertOrReplace, so the stored row and the callback both
                                        // see the new star type.
                                        group!!.starType = starType
                                        EventBus.getInstance().post(BusEvent("account_money_change"))
                                        val instance = GreenDaoManager.getInstance()
                                        val daoSession = instance.daoSession
                                        val aoGroupDao = daoSession.aoGroupDao
                                        aoGroupDao.insertOrReplace(group)
                                        ToastUtils.show("已成功答谢")
                                        callback?.let {
                                            it.invoke(group!!)
                                        }
                                        dismiss()
                                    } else {
                                        ToastUtils.show(result.message)
                                        // A code of -1 is handled as a wrong password: the input
                                        // is cleared and an alert offers to retry or to go to
                                        // SetPayPasswordActivity. The toast of the server message
                                        // is still shown first.
                                        if (code.code() == -1) {
                                            etPassword.setText("")
                                            // context here is the captured current activity from
                                            // showPasswordDialog, not this dialog's context.
                                            val openPayWayDialog = CommonAlertDialog(context, -1)
                                            openPayWayDialog.setTile(-1)
                                            openPayWayDialog.setMessage("支付密码不正确")
                                            openPayWayDialog.setCancel("重新输入")
                                            openPayWayDialog.setConfirm("忘记密码")
                                            val dialog = openPayWayDialog.getDialog()
                                            openPayWayDialog.setOnOKListener {
                                                dialog.dismiss()
                                                payWayDialog.dismiss()
                                                val intent = Intent(context, SetPayPasswordActivity::class.java)
                                                context.startActivity(intent)
                                            }
                                            openPayWayDialog.setOnCancelListener {
                                                dialog.dismiss()
                                            }
                                            // Refocusing after the alert closes happens only when
                                            // DeviceUtils.getBrand() equals "xiaomi", ignoring
                                            // case, and is delayed 300 ms.
                                            dialog.setOnDismissListener {
                                                if ("xiaomi".equals(
                                                        DeviceUtils.getBrand(),
                                                        true
                                                    )
                                                ) {
                                                    Handler().postDelayed(object : Runnable {
                                                        override fun run() {
                                                            focusInput(etPassword, true)
                                                        }
                                                    }, 300)
                                                }
                                            }
                                        }
                                    }
                                    // Runs after both the success and failure branches, so even a
                                    // wrong password frees the marker for the next attempt.
                                    payDisposable = null
                                }
                            }, object : Consumer<Throwable> {
                                override fun accept(throwable: Throwable) {
                                    LoadingUtils.dismiss()
                                    // Unlike a server rejection, a thrown error also closes the
                                    // pay dialog, so the user must tap buy again to retry.
                                    ErrorHandler.handle(throwable, GiftErrorHandler)
                                    payWayDialog.dismiss()
                                    payDisposable = null
                                }
                            })
                            .apply {
                                // As with the account query, main-thread delivery means the result
                                // handlers that clear payDisposable run after this assignment.
                                payDisposable = this
                            }
                    }
                }
            })
            linearLayout.findViewById<View>(R.id.ivPaymentClose)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        payWayDialog.dismiss()
                    }
                })
            // Tapping the field asks for focus again after 100 ms. Only the delayed call below
            // also opens the keyboard.
            etPassword.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            etPassword.requestFocus()
                        }
                    }, 100)
                }
            })
            // Gives the password field focus and opens the keyboard 300 ms after the pay dialog is
            // shown.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    focusInput(etPassword, true)
                }
            }, 300)
        }
    }

    override fun onClick(v: View) {
        if (v == closeIv) {
            dismiss()
        } else if (v == buyTv) {
            // Three outcomes: a short balance opens StudentRechargeActivity and closes this
            // dialog; an account without a pay password gets a PasswordDialog to set one;
            // otherwise the pay dialog opens.
            account?.let {
                val activityStack = ActivityStack.getInstance()
                val context: Activity? =
                    activityStack.currentActivity()
                if (price > it.amount) {
                    context?.apply {
                        val rechargeIntent =
                            Intent(applicationContext, StudentRechargeActivity::class.java)
                        startActivity(rechargeIntent)
                    }
                    // This dialog is closed even when there is no current activity and no recharge
                    // screen was started.
                    dismiss()
                } else {
                    val password = it.password
                    if (password.isNullOrBlank()) {
                        val dialog = PasswordDialog()
                        // Without a current activity the method returns here, before any listener
                        // is attached.
                        dialog.show(context ?: return)
                        dialog.setListener(object : PasswordDialog.PasswordDialogListener {
                            override fun onConfirm(password: String, dialog: Dialog) {
                                setPayPassword(password, dialog)
                            }
                        })
                    } else {
                        showPasswordDialog(price)
                    }
                }
            }
        }
    }

    /**
     * Updates account.password locally on success, so the next tap on buyTv goes to
     * showPasswordDialog instead of asking for a new password again. The passed dialog is closed
     * on every outcome.
     */
    private fun setPayPassword(password: String, dialog: Dialog?) {
        val par = PasswordEncoder.encode(password)
        RetrofitHelper.create(UserAuthApi::class.java)
            .settingPayPassword(
                par
            )
            .subscribeOn(Schedulers.io())
            .let {
                if (Any::class.java == ResultResponse::class.java) {
                    it.map(SettingResultMapper).flatMap(SettingResultFlatMapper)
                } else {
                    it
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it is ResultResponse<*>) {
                        it.timestamp?.let {
                            if (it > 0) {
                                val currentTimeMillis = System.currentTimeMillis()
                                UserPrefs.setCloudTime(currentTimeMillis - it)
                            }
                        }
                        if (ResultCode.Success == it.code) {
                            ToastUtils.show("设置密码成功")
                            // Stores the plain password on the account. Only its non-blankness is
                            // checked later, by onClick.
                            account?.password = password
                            dialog?.apply {
                                dismiss()
                            }
                        } else {
                            val msg = it.message
                            if (msg.isBlank()) {
                                ToastUtils.show("设置密码失败")
                            } else {
                                ToastUtils.show(msg)
                            }
                            dialog?.apply {
                                dismiss()
                            }
                        }
                    } else {
                        // A body that is not a ResultResponse is treated as a successful save.
                        ToastUtils.show("设置密码成功")
                        account?.password = password
                        dialog?.apply {
                            dismiss()
                        }
                    }
                }, {
                    // Shows a fallback toast when the error message is blank, then closes the
                    // password-setting dialog just as the other branches do.
                    ErrorHandler.handle(it, object : ErrorCallback {
                        override fun onError(msg: String, code: ResultCode?) {
                            if (msg.isBlank()) {
                                ToastUtils.show("设置密码失败")
                            } else {
                                ToastUtils.show(msg)
                            }
                            dialog?.apply {
                                dismiss()
                            }
                        }
                    })
                }
            )
    }

    private object SettingResultMapper : Function<Any, ResultResponse<*>> {
        @Throws(Exception::class)
        override fun apply(result: Any): ResultResponse<*> {
            // An unchecked cast: a body of another type throws ClassCastException inside apply.
            return result as ResultResponse<*>
        }
    }

    /**
     * 结果的拦截处理。返回ObservableSource,抛出异常对应onError()
     */
    private object SettingResultFlatMapper :
        Function<ResultResponse<*>, Observable<out ResultResponse<*>>> {
        @Throws(Exception::class)
        override fun apply(result: ResultResponse<*>): Observable<out ResultResponse<*>> {
            return ResultUtils.processorResult(result)
        }
    }

    private object AccountResultMapper : Function<Any, ResultResponse<*>> {
        @Throws(Exception::class)
        override fun apply(result: Any): ResultResponse<*> {
            // Same cast as SettingResultMapper, for the account stream.
            return result as ResultResponse<*>
        }
    }

    /**
     * 结果的拦截处理。返回ObservableSource,抛出异常对应onError()
     */
    private object AccountResultFlatMapper :
        Function<ResultResponse<*>, Observable<out ResultResponse<*>>> {
        @Throws(Exception::class)
        override fun apply(result: ResultResponse<*>): Observable<out ResultResponse<*>> {
            return ResultUtils.processorResult(result)
        }
    }

    /**
     * Must be called before showing, because the payment path requires a non-null group.
     */
    fun setGroup(group: AoGroup) {
        this.group = group
    }

    /**
     * A raw integer amount. It is compared directly with account.amount and divided by 100 for the
     * pay dialog display.
     */
    fun setPrice(price: Int) {
        this.price = price
    }

    /**
     * Expected to be PayWay.蓝星.type or PayWay.红星.type. It defaults to the red type and is sent in
     * the payment request.
     */
    fun setStarType(starType: Int) {
        this.starType = starType
    }

    /**
     * Re-enables focusability, clickability and the enabled state before requesting focus. The
     * keyboard is opened for the current activity, not for this dialog. A null field does nothing.
     */
    fun focusInput(text: EditText?, isOpenKeyboard: Boolean) {
        if (text != null) {
            text.isFocusable = true
            text.isClickable = true
            text.isFocusableInTouchMode = true
            text.isEnabled = true
            text.requestFocus()
            if (isOpenKeyboard) {
                KeyboardUtils.showKeyboard(ActivityStack.getInstance().currentActivity())
            }
        }
    }

    /**
     * Used only for thrown payment errors. It falls back to a fixed message when the error message
     * is null or blank.
     */
    private object GiftErrorHandler : ErrorCallback {
        override fun onError(msg: String?, code: ResultCode?) {
            if (msg.isNullOrBlank()) {
                ToastUtils.show("赠送失败")
            } else {
                ToastUtils.show(msg)
            }
        }
    }
}
