/*
 * Collects a sign-up order, with a quantity from 1 to 99 and a grade, and either starts payment or
 * shows an existing code. The activity handles clicks and keeps state such as quantity, education
 * and which dialogs are open. CouponSignUpPresenter fills the views, and TwCodePresenter loads
 * code info or config. When the loaded info has no id, tapping pay opens PayDialog and marks the
 * page for a refresh in onResume. When it has an id, tapping pay opens CodeActivity, and coming
 * back with RESULT_OK also reloads the info.
 */
package com.zero.xbzx.module.tw.presenter

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.util.IntentUtils.isNotNull
import com.zero.xbzx.util.IntentUtils.setClickListeners
import com.zero.xbzx.module.money.presenter.PayDialog
import com.zero.xbzx.module.tw.coupon.CouponSignUpPresenter
import com.zero.xbzx.module.twcode.TwCodePresenter
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.usercenter.presenter.EducationDialog
import kotlinx.android.synthetic.main.activity_sign_up.*
import java.util.concurrent.atomic.AtomicInteger

/**
 * 提交报名信息
 */
class SignUpActivity : AppBaseActivity<CouponSignUpPresenter, TwCodePresenter>(), View.OnClickListener {

    /**
     * 数量
     */
    val quantity = AtomicInteger(1)

    /**
     * Keeps at most one grade dialog open; picking a grade stores its value in education and puts
     * its name on gradeTv.
     */
    private fun showGradeDialog() {
        val listener = object : EducationDialog.GradeSelectListener {
            override fun onGradeSelected(gradeValue: String?, gradeName: String?) {
                // Blank picks and picks equal to the current grade are ignored; unknown values are
                // dropped when Grade.getGrade finds no match.
                if (gradeValue.isNullOrBlank()) return
                if (TextUtils.equals(education, gradeValue)) return
                val gradeType = Grade.getGrade(gradeValue)
                if (isNotNull(gradeType)) {
                    education = gradeType.value
                    gradeTv.text = gradeType.name + " >"
                }
            }
        }
        // The dialog gets a copy of the user info with the current education filled in, so it
        // opens on the grade chosen last.
        if (gradeDialog == null) {
            val tempObj = UserPrefs.getUserInfo()
            tempObj.education = education
            gradeDialog = EducationDialog(this, tempObj, listener, 2)
        }
        gradeDialog!!.show()
        // Clearing the field on dismiss makes the next tap build a new dialog from the latest
        // education.
        gradeDialog!!.setOnDismissListener { gradeDialog = null }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CodeActivity always finishes with RESULT_OK, so any return from it reloads the code
        // info.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            mBinder?.requestCodeInfo()
        }
    }

    private val requestCode = 1

    override fun onClick(v: View?) {
        // Taps in quick succession are dropped, which also stops double-opening of dialogs or
        // CodeActivity.
        if (ClickUtils.isFastClick()) return
        when (v) {
            titleView.leftIconView -> finish()
            addTv -> {
                // Quantity stays between 1 and 99; at 99 the add tap does nothing, and at 1 the
                // reduce tap does nothing. Each change refreshes the text, the discount and the
                // cursor.
                if (quantity.get() >= 99) return
                quantity.set(quantity.get() + 1)
                numEdt.setText(quantity.get().toString())
                mViewDelegate.updateDiscount(quantity.get())
                mViewDelegate.moveCursorToEnd()
            }
            reduceTv -> {
                if (quantity.get() <= 1) return
                quantity.set(quantity.get() - 1)
                numEdt.setText(quantity.get().toString())
                mViewDelegate.updateDiscount(quantity.get())
                mViewDelegate.moveCursorToEnd()
            }
            gradeTv -> {
                showGradeDialog()
            }
            payTv -> {
                if (isNotNull(mViewDelegate.codeInfo)) {
                    // A blank id means the code hasn't been bought yet, so the tap starts a
                    // purchase instead of showing a code.
                    if (mViewDelegate.codeInfo!!.id.isNullOrBlank()) {
                        //表示需要购买
                        if (TextUtils.isEmpty(education)) {
                            mViewDelegate.showToast("请选择对应的年级")
                            return
                        }
                        // A purchase needs a grade and a positive price; a null or zero price
                        // skips the dialog without a message.
                        if (isNotNull(mViewDelegate.payPrice) && mViewDelegate.payPrice!! > 0) {
                            if (payDialog == null) {
                                payDialog = PayDialog(this, mViewDelegate.payPrice.toString(), quantity.get(), education, 6)
                            }
                            payDialog?.show()
                            payDialog?.setOnDismissListener { payDialog = null }
                            // The flag is set when the dialog is shown, whatever the payment
                            // result, so onResume reloads after the user returns.
                            needsRefresh = true
                        }
                    } else {
                        Intent(applicationContext, CodeActivity::class.java).run {
                            IntentUtils.putExtras(
                                this,
                                "info" to mViewDelegate.codeInfo!!.code
                            )
                            startActivityForResult(this, requestCode)
                        }
                    }
                }
            }
            orderNumCopyTv -> {
                if (isNotNull(mViewDelegate.codeInfo)) {
                    // Copies the code info's id to the clipboard, under the order-number copy
                    // button.
                    val cmb = getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setText(mViewDelegate.codeInfo!!.id)
                    mViewDelegate.showToast("已复制到剪切板")
                }
            }
        }

    }

    var education: String? = null

    private var needsRefresh = false


    /**
     * Runs one refresh after the pay flow: it reloads the code info and posts the VIP and balance
     * events so other screens update.
     */
    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            needsRefresh = false
            mBinder.requestCodeInfo()
            //网币发生变化
            EventBus.getInstance().post(BusEvent("event_load_vip"))
            EventBus.getInstance().post(BusEvent("account_money_change"))
        }
    }

    private var payDialog: PayDialog? = null

    private var gradeDialog: EducationDialog? = null

    override fun getViewDelegateClass(): Class<CouponSignUpPresenter> {
        return CouponSignUpPresenter::class.java
    }

    override fun getDataBinder(): TwCodePresenter {
        return TwCodePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewDelegate.setupNumberInput()

        // Passed-in info is shown at once; without it the presenter asks for the config instead.
        mViewDelegate.codeInfo = intent.getParcelableExtra("info")
        if (isNotNull(mViewDelegate.codeInfo)) {
            mViewDelegate.applyCodeInfo(mViewDelegate.codeInfo!!)
        } else {
            mBinder.requestConfig()
        }

        setClickListeners(
            this,
            addTv, reduceTv, gradeTv, payTv, orderNumCopyTv, titleView.leftIconView
        )
    }
}
