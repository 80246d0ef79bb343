/*
 * Drives a coupon sign-up screen in one of two modes, chosen by applyCodeInfo from whether the
 * ticket id is blank: a purchase form with unit price, discount notes and a quantity field, or the
 * details of an existing ticket filled by bindTicketInfo. setConfig has to run before
 * applyCodeInfo for the discount notes and prices to appear, because both applyCodeInfo and
 * updateDiscount skip that work unless the config and both of its discounts pass
 * IntentUtils.isValid. setupNumberInput attaches watchers that keep the quantity between 1 and 99
 * and call updateDiscount, which recomputes payPrice from codeInfo.price. The fields codeInfo,
 * config and payPrice are the state these methods share.
 */
package com.zero.xbzx.module.tw.coupon

import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zero.hyzx.student.R
import com.zero.xbzx.api.tw.TwCodeInfo
import com.zero.xbzx.api.tw.TwConfig
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.utils.DateUtils2
import com.zero.xbzx.download.AmountFormatter
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.tw.presenter.SignUpActivity

class CouponSignUpPresenter : BasePresenter2<SignUpActivity>() {
    var codeInfo: TwCodeInfo? = null
    private var config: TwConfig? = null
    /**
     * Set only inside this class: applyCodeInfo sets it to the unit price (or 1 when there is
     * none), then updateDiscount replaces it with the discounted total for the current quantity.
     */
    var payPrice: Int? = null
            private set

    /**
     * Reads codeInfo with !!, so it may run only after codeInfo is assigned; applyCodeInfo calls
     * it only when the ticket id is not blank.
     */
    private fun bindTicketInfo() {
        activity.findViewById<TextView>(R.id.orderNumTv).apply {
            text = activity.getString(R.string.coupon_order_num, codeInfo!!.id.toString())
        }
        // 支付时间
        activity.findViewById<TextView>(R.id.buyTimeTv)
                .apply {
                    text = activity.getString(R.string.coupon_pay_time,
                            DateUtils2.format(DateUtils2.DatePattern.yyyy_MM_dd_HH_mm_ss3, codeInfo!!.createTime))
                }
        // 有效期
        activity.findViewById<TextView>(R.id.validityTimeTv)
                .apply {
                    text = activity.getString(R.string.coupon_validity_time,
                            DateUtils2.format(DateUtils2.DatePattern.yyyy_MM_dd_HH_mm_ss3, codeInfo!!.expireTime))
                }
        // 套餐
        activity.findViewById<TextView>(R.id.setMealTv)
                .apply {
                    text = "学霸军体套餐卡X" + codeInfo!!.count
                }
        val grade = Grade.getGrade(codeInfo!!.grade)
        activity.findViewById<TextView>(R.id.orderGradeTv)
                .apply {
                    // The grade row is hidden when the grade looked up from codeInfo.grade does
                    // not pass IntentUtils.isValid.
                    if (IntentUtils.isValid(grade)) {
                        visibility = View.VISIBLE
                        text = activity.getString(R.string.coupon_set_meal, grade.getName())
                    } else {
                        visibility = View.GONE
                    }
                }
        // 数量
        val count = codeInfo?.count ?: 1
        activity.findViewById<TextView>(R.id.buyNumTv)
                .apply {
                    text = activity.getString(R.string.coupon_buy_num, count)
                }

        activity.findViewById<TextView>(R.id.totalPriceTv)
                .apply {
                    visibility = View.VISIBLE
                }

        val usedStateIv = activity.findViewById<ImageView>(R.id.usedStateIv)
        val payTv = activity.findViewById<TextView>(R.id.payTv)
        val usedLayout = activity.findViewById<ConstraintLayout>(R.id.usedLayout)
        val usedTv = activity.findViewById<TextView>(R.id.usedTv)
        val usedTimeTv = activity.findViewById<TextView>(R.id.usedTimeTv)
        // 状态
        if (codeInfo!!.enable) {
            usedStateIv.setImageResource(R.mipmap.ic_coupon_state_usable)
            payTv.apply {
                visibility = View.VISIBLE
                text = "使用票券"
            }
            usedLayout.visibility = View.GONE
        } else {
            if (TimingAlarm.elapsedTime > codeInfo!!.expireTime) { // 过期
                payTv.visibility = View.GONE
                usedLayout.visibility = View.VISIBLE
                usedTv.text = "票券已过期"
                usedTimeTv.visibility = View.GONE
                usedStateIv.setImageResource(R.mipmap.ic_coupon_state_expired)
            } else if (codeInfo!!.updateTime > 0) {
                usedStateIv.setImageResource(R.mipmap.ic_coupon_state_used)
                payTv.visibility = View.GONE
                usedLayout.visibility = View.VISIBLE
                usedTv.text = "票券已使用"
                usedTimeTv.visibility = View.VISIBLE
                usedTimeTv.text = DateUtils2.format(DateUtils2.DatePattern.yyyy_MM_dd_HH_mm_ss2, codeInfo?.updateTime
                        ?: 0)
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_sign_up

    /**
     * Only Spannable text can take a selection, so other text leaves the cursor where it is.
     */
    fun moveCursorToEnd() {
        //将光标移动到文字末尾
        val cursorEd = activity.findViewById<EditText>(R.id.numEdt)
        val text = cursorEd.text
        if (text is Spannable) {
            Selection.setSelection(text, text.length)
        }
    }

    fun setupNumberInput() {
        // Does nothing when IntentUtils.isEmpty reports no activity, so no watchers are attached.
        if (IntentUtils.isEmpty(activity)) {
            return
        }
        // 以下代码主要是为了处理输入核查.
        var inputAfterText = "1"
        var cursorPos = 0
        var resetText = false
        val numEdt = activity.findViewById<EditText>(R.id.numEdt)
        // Starts the field from the activity's stored quantity so the field and the quantity agree
        // before any typing.
        numEdt.setText(activity.quantity.get().toString())
        ViewUtils.addTextWatchers(numEdt, { sequence, _, _, _ ->
            try {
                // Clearing the field puts "1" back, so the quantity can never be empty.
                if (sequence.isNullOrBlank()) {
                    numEdt.setText("1")
                    moveCursorToEnd()
                    resetText = true
                } else {
                    // 对输入数值校验
                    val count = sequence.toString().toInt()
                    // The accepted range is 1 to 99. For example, typing a third digit to make
                    // "100" from "10" puts "10" back. Text that is not a number throws inside
                    // toInt, and the catch ignores it.
                    if (count == 0 || count >= 100) {
                        resetText = true
                        numEdt.setText(inputAfterText)
                        moveCursorToEnd()
                    }
                }
            } catch (e: Exception) {
            }

        }, { sequence, _, _, _ ->
            if (!resetText) {
                cursorPos = numEdt.selectionEnd
                inputAfterText = sequence.toString()
            }
        }, {
            try {
                // After a reset this skips the update once and then clears the flag, so the next
                // user edit is handled normally.
                if (!resetText) {
                    val newText = numEdt.text.toString()
                    // Unchanged text means nothing to recalculate, so it returns early.
                    if (TextUtils.equals(newText, inputAfterText)) {
                        return@addTextWatchers
                    }

                    val count = newText.toInt()
                    activity.quantity.set(count)
                    updateDiscount(count)
                }
                resetText = false
            } catch (e: Exception) {
            }

        })
    }

    /**
     * Returns without any change unless config, both discount values and codeInfo.price are
     * present. The discounts are percentages: firstDiscount applies to exactly 2 items and
     * secondDiscount to 3 or more. For example, with price 1000, count 2 and firstDiscount 50,
     * discount is 0.5, payAmount is 2000 and payPrice is 1000, so the saving shown is 1000. A
     * count of 1 keeps discount at 0.
     */
    fun updateDiscount(count: Int) {
        if (IntentUtils.isValid(config)) {
            if (IntentUtils.isValid(config!!.firstDiscount)) {
                if (IntentUtils.isValid(config!!.secondDiscount)) {
                    codeInfo?.price?.apply {
                        var discount = 0f
                        if (count == 2) {
                            discount = (100 - config!!.firstDiscount!!).toFloat() / 100
                        } else if (count >= 3){
                            discount = (100 - config!!.secondDiscount!!).toFloat() / 100
                        }
                        val payAmount = count * this
                        // toInt truncates the fractional part, so any rounding error always lowers
                        // the price.
                        payPrice = (payAmount * (1 - discount)).toInt()

                        activity.findViewById<TextView>(R.id.discountTv).apply {
                            text = "已优惠：￥" + AmountFormatter.format(payAmount - payPrice!!)

                            activity.findViewById<TextView>(R.id.payTv).apply {
                                text = "(￥" + (AmountFormatter.format(payPrice!!)) + ")支付"
                            }

                            // The savings label appears only when discount lies strictly between 0
                            // and 1, so it is hidden for a single item.
                            if (discount < 1 && discount > 0) {
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    fun applyCodeInfo(info: TwCodeInfo) {
        // The event is posted only when the old info had no id and the new one has a valid id,
        // which is the change from the purchase form to a bought ticket.
        if (IntentUtils.isEmpty(codeInfo?.id)
                && IntentUtils.isValid(info.id)) // 新的购买操作
        {
            EventBus.getInstance().post(BusEvent("exchange_video_success"))
        }
        codeInfo = info
        payPrice = info.price ?: 1
        // A blank id selects the purchase form; any other id shows the ticket details.
        if (codeInfo?.id.isNullOrBlank()) {
            // 显示输入界面
            activity.findViewById<TextView>(R.id.priceTv).apply {
                visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.priceTv).apply {
                    text = "￥${AmountFormatter.format(payPrice ?: 0)}"
                }
            }
            activity.findViewById<ConstraintLayout>(R.id.buyLayout).visibility = View.VISIBLE
            activity.findViewById<ConstraintLayout>(R.id.orderLayout).visibility = View.GONE
            activity.findViewById<TextView>(R.id.totalPriceTv).visibility = View.GONE
            activity.findViewById<TextView>(R.id.buySucHintTv).visibility = View.GONE
            activity.findViewById<TextView>(R.id.giveTv).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.setMealTv).apply {
                text = "学霸军体套餐卡"
            }
            if (IntentUtils.isValid(config)) {
                if (IntentUtils.isValid(config!!.firstDiscount)) {
                    if (IntentUtils.isValid(config!!.secondDiscount)) {
                        var firstNum = config!!.firstDiscount!!
                        // Multiples of ten are divided by ten before they go into the notes
                        // string, so 90 becomes 9, while 85 stays 85.
                        if (firstNum % 10 == 0) { // 如果是整数
                            firstNum /= 10
                        }
                        var secondNum = config!!.secondDiscount!!
                        if (secondNum % 10 == 0) { // 如果是整数
                            secondNum /= 10
                        }
                        activity.findViewById<TextView>(R.id.notesTv).apply {
                            text = activity.getString(R.string.coupon_discount_notes, firstNum, secondNum)
                        }
                    }
                }
            }

            // Fills the pay button for a quantity of 1 and hides the savings label until the user
            // changes the quantity.
            updateDiscount(1)
        } else {
            activity.findViewById<TextView>(R.id.priceTv).visibility = View.GONE

            activity.findViewById<ConstraintLayout>(R.id.orderLayout).visibility = View.VISIBLE
            activity.findViewById<ConstraintLayout>(R.id.buyLayout).visibility = View.GONE
            activity.findViewById<TextView>(R.id.giveTv).visibility = View.GONE
            activity.findViewById<TextView>(R.id.buySucHintTv).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.totalPriceTv).apply {
                visibility = View.VISIBLE
                // bindTicketInfo also sets this view to visible; the total price text is set after
                // that call.
                bindTicketInfo()// 更新显示的信息
                text = activity.getString(R.string.coupon_total_price, AmountFormatter.format(info.price ?: 0))
            }
        }
    }

    /**
     * Only stores the value; nothing is redrawn until applyCodeInfo or updateDiscount runs again.
     */
    fun setConfig(config: TwConfig?) {
        this.config = config
    }

}
