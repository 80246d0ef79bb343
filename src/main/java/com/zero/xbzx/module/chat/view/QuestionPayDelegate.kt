/*
 * Drives the pay screen of a question inside its host QuestionPayActivity: create finds the views,
 * initViews sets the free flag, the method listener, the balance mode and no voucher, and
 * setMethods fills the method radio group. updateButtons redraws the mode rows and the submit text
 * from the chosen method, pay mode, voucher amount and the host's binder. updateVoucher stores the
 * amount that updateButtons subtracts but does not redraw the button itself.
 */
package com.zero.xbzx.module.chat.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.entities.AskResult
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.download.AmountFormatter
import com.zero.xbzx.module.chat.data.AnswerMethod
import com.zero.xbzx.module.chat.data.PayBinder
import com.zero.xbzx.module.question.presenter.QuestionPayActivity
import com.zero.xbzx.ui.PasswordEditView

/** The question's pay screen: the answer methods, the teacher, the pay modes and the voucher. */
class QuestionPayDelegate : BaseMvpView() {
    @JvmField val balancePayMode = 0
    @JvmField val questionCardPayMode = 1
    @JvmField val starCardPayMode = 2
    /**
     * Index meaning no voucher; updateVoucher turns it into an amount of 0 whatever amount is
     * passed.
     */
    @JvmField val defaultVoucherIndex = -1
    @JvmField var modeChanged = false
    /** A select-teacher card came in: it pays the question. */
    @JvmField var payFree = false
    /** The chosen method costs nothing. */
    @JvmField var priceOk = false
    @JvmField var autoPush = false
    lateinit var payButton: TextView
    lateinit var anyTeacherView: View
    lateinit var specifiedTeacherView: View
    private var methods: List<AnswerMethod> = emptyList()
    private var payMode = 0

    override fun getLayoutId() = R.layout.activity_question_pay

    /**
     * Casts the host on each access, so this delegate works only inside QuestionPayActivity.
     */
    private val activity get() = getHost() as QuestionPayActivity

    override fun create(host: Any?, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        super.create(host, inflater, container, savedInstanceState)
        payButton = get(R.id.tvSubmit)
        anyTeacherView = get(R.id.llSelectableTeacher)
        specifiedTeacherView = get(R.id.tvTeacherName)
    }

    fun initViews() {
        // Read once from the activity's static selected-card id; a later change to it is seen only
        // when initViews runs again.
        payFree = !QuestionPayActivity.selectedTeacherCardId.isNullOrEmpty()
        get<RadioGroup>(R.id.rgMethods).setOnCheckedChangeListener { _, _ -> onMethodChanged() }
        setPayMode(balancePayMode)
        updateVoucher(defaultVoucherIndex, 0)
    }

    fun bindGroup(activity: Activity, group: AoGroup?) {
        get<TextView>(R.id.tvGroupName).text = group?.groupName ?: ""
    }

    fun setAskResult(result: AskResult) {
        setTeacherName(result.teacherName ?: "选择答题老师")
    }

    fun setTeacherName(name: String?) {
        get<TextView>(R.id.tvTeacherName).text = name
    }

    fun setTeacherEditable(editable: Boolean) {
        get<View>(R.id.llSelectTeacherEnter).visibility = if (editable) View.VISIBLE else View.GONE
    }

    fun setMethods(list: List<AnswerMethod>) {
        methods = list
        val group = get<RadioGroup>(R.id.rgMethods)
        group.removeAllViews()
        // Each button's tag is its index in list, which getSelectedItem maps back to the
        // AnswerMethod.
        list.forEachIndexed { index, method ->
            group.addView(RadioButton(context).apply { id = View.generateViewId(); text = method.name; tag = index })
        }
        // RadioGroup.check fires the change listener set in initViews, so priceOk and the button
        // text follow the first method when initViews has already run.
        if (list.isNotEmpty()) group.check(group.getChildAt(0).id)
    }

    fun getSelectedItem(): AnswerMethod? {
        val group = get<RadioGroup>(R.id.rgMethods)
        // With nothing checked the id is -1, no view is found and the result is null.
        val checked = group.findViewById<View>(group.checkedRadioButtonId) ?: return null
        return methods.getOrNull(checked.tag as Int)
    }

    private fun onMethodChanged() {
        val item = getSelectedItem()
        priceOk = item != null && item.price == 0
        updateButtons()
    }

    fun setPayMode(mode: Int) {
        payMode = mode
        updateButtons()
    }

    /** Shows the balance, cards and the button text of the current mode. */
    fun updateButtons() {
        // Returns early before create has bound the views or while the host has no binder.
        if (!::payButton.isInitialized) return
        val binder = activity.mBinder ?: return
        val mark = { mode: Int -> if (mode == payMode) "● " else "○ " }
        get<TextView>(R.id.llBalancePay).text = mark(balancePayMode) + "学豆余额：" + AmountFormatter.format(binder.balance)
        val card = binder.questionCard
        // The remaining count is limit minus total plus pendingCardCount; for limit 10, total 4
        // and 1 pending the row shows 7.
        get<TextView>(R.id.llCardPay).text = mark(questionCardPayMode) + "提问次卡" +
                if (card == null) "（暂无）" else "（剩余${card.limit - card.total + binder.pendingCardCount}次）"
        get<TextView>(R.id.llstarCardPay).text = mark(starCardPayMode) + "星星月卡" + if (binder.starCard == null) "（未开通）" else ""
        get<View>(R.id.tvCongratulations).visibility = if (binder.starCard == null) View.VISIBLE else View.GONE
        val item = getSelectedItem()
        // The first matching case wins: no method, card mode, star mode, then the free case, which
        // a method with value 4 never takes, then a shortfall, else the price after the voucher,
        // floored at 0. For price 30, voucher 10 and balance 15 it reports a shortfall since 20 >
        // 15; with balance 25 it shows 20.
        payButton.text = when {
            item == null -> "请选择讲解方式"
            payMode == questionCardPayMode -> "提问次卡支付"
            payMode == starCardPayMode -> "星星月卡支付"
            payFree && item.value != 4 -> "免费提问"
            item.price - voucherAmount > binder.balance -> "余额不足，去充值"
            else -> "支付" + AmountFormatter.format(maxOf(0, item.price - voucherAmount)) + "学豆"
        }
    }

    private var voucherAmount = 0

    fun updateVoucher(index: Int, amount: Int) {
        voucherAmount = if (index == defaultVoucherIndex) 0 else amount
        get<TextView>(R.id.llVoucherPay).text =
            if (voucherAmount == 0) "代金券：选择代金券" else "代金券：-" + AmountFormatter.format(voucherAmount) + "学豆"
    }

    /** Lists the student's vouchers; the choice (or none) is posted as "select_pay_voucher". */
    fun showVoucherPicker(binder: PayBinder) {
        // Vouchers arrive by callback; the dialog's first row is the no-voucher choice, so row
        // which maps to vouchers[which - 1] and row 0 posts null.
        binder.loadVouchers { vouchers ->
            val names = arrayOf("不使用代金券") + vouchers.map { AmountFormatter.format(it.amount) + "学豆代金券" }
            AlertDialog.Builder(context).setTitle("选择代金券").setItems(names) { _, which ->
                EventBus.getInstance().post(BusEvent("select_pay_voucher", vouchers.getOrNull(which - 1)))
            }.show()
        }
    }

    /** Gets the pay password, then submits the order again. */
    fun checkPayPassword(activity: Activity, binder: PayBinder) {
        // Once the password passes, the submit button is clicked again so its listener runs once
        // more.
        binder.checkPassword(this, activity) { activity.findViewById<View>(R.id.tvSubmit).performClick() }
    }

    /** Asks for the 6-digit pay password. */
    fun askPassword(activity: Activity, onPassword: (String) -> Unit) {
        val input = PasswordEditView(activity)
        input.id = R.id.input_pay_password
        val dialog = AlertDialog.Builder(activity).setTitle("请输入支付密码").setView(input).create()
        input.setOnFinishInput(object : PasswordEditView.OnPasswordInputFinish {
            override fun inputFinish(password: String) {
                dialog.dismiss()
                onPassword(password)
            }
        })
        dialog.show()
    }
}
