/*
 * Hosts the gift card tabs and the card redemption flow. Tapping the right header text opens an
 * input dialog whose confirm view is enabled only for non-blank text of at least six characters,
 * and confirming hands the raw text to exchangeCard on the GiftCardExchangePresenter binder.
 * showExchangeResult is the public entry for the success dialog. Its source code picks the hint
 * telling the user where the redeemed item appears, and which bus events are posted so other
 * screens refresh. The tabs are set up from onCreate through the GiftCardTabPresenter view
 * delegate.
 */
package com.zero.xbzx.module.money.presenter

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.statistics.EventTracker2
import com.zero.xbzx.download.ColorTextUtils
import com.zero.xbzx.download.DialogUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.money.giftcard.GiftCardExchangePresenter
import com.zero.xbzx.module.money.recharge.GiftCardTabPresenter
import com.zero.xbzx.util.addTextWatcher

class GiftCardListActivity :
        AppBaseActivity<GiftCardTabPresenter, GiftCardExchangePresenter>() {

    /**
     * Supplies a fresh GiftCardExchangePresenter, used below as mBinder; showInputDialog sends the
     * entered card number to its exchangeCard.
     */
    override fun getDataBinder(): GiftCardExchangePresenter {
        return GiftCardExchangePresenter()
    }

    /**
     * Closes its dialog on click; attached to the cancel text of the card number input dialog.
     */
    private class DismissDialogListener(val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }

    }

    /**
     * Closes its dialog on click; attached to the acknowledge button of the result dialog.
     */
    private class ConfirmDialogListener(val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Closes its dialog on click; attached to the close icon of the result dialog.
     */
    private class CloseDialogListener(val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * One listener serves both header views: the right text opens the card number dialog and
     * records tracking event 50, and the left icon finishes the activity.
     */
    override fun bindEventListener() {
        mViewDelegate.setOnClickListener(View.OnClickListener { v ->
            when (v.id) {
                R.id.rightTv -> {
                    showInputDialog()
                    EventTracker2.track(50)
                }
                R.id.leftIv -> {
                    finish()
                }
            }

        }, R.id.leftIv, R.id.rightTv)
    }

    override fun getViewDelegateClass(): Class<GiftCardTabPresenter> {
        return GiftCardTabPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tabs are initialised only after super.onCreate has returned.
        mViewDelegate.initTabs(this)
    }

    /**
     * Source selects which hint and bus events follow in the result dialog, and title fills the
     * exchangeXDTv text.
     */
    fun showExchangeResult(source: Int, title: String) {
        buildExchangeResultDialog(source, title)
    }

    private fun showInputDialog() {
        val contentView = layoutInflater.inflate(R.layout.dialog_exchange_gift_card, null, false)
        val dialog = DialogUtils.createDialog(this, contentView, false)
        contentView.findViewById<View>(R.id.dismissTv).setOnClickListener(DismissDialogListener(dialog))
        val confirmTv = contentView.findViewById<View>(R.id.exchangeTv)
        val cardNumEdTxt = contentView.findViewById<EditText>(R.id.cardNumEdTxt)
        confirmTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is closed before the exchange starts, and the text is passed
                // untrimmed; the click can only happen once the watcher below has enabled the
                // view.
                dialog.dismiss()
                mBinder.exchangeCard(cardNumEdTxt.text.toString())
            }
        })
        // the card number needs at least 6 non-blank characters
        cardNumEdTxt.addTextWatcher({ text: CharSequence?, _: Int, _: Int, _: Int ->
            confirmTv.isEnabled = !text.isNullOrBlank() && text.length >= 6
        })
        dialog.show()
    }

    private fun buildExchangeResultDialog(source: Int, title: String) {
        val contentView = layoutInflater.inflate(R.layout.dialog_exchange_gift_card_result, null, false)
        val dialog = DialogUtils.createDialog(this, contentView, false)
        val titleTv = contentView.findViewById<TextView>(R.id.titleTv)
        // The heading is always the fixed success text, whatever was redeemed; the caller's title
        // goes into exchangeXDTv instead.
        titleTv.text = "兑换成功"
        contentView.findViewById<ImageView>(R.id.closeIv).setOnClickListener(CloseDialogListener(dialog))
        contentView.findViewById<TextView>(R.id.okTv).setOnClickListener(ConfirmDialogListener(dialog))
        val exchangeXDTv = contentView.findViewById<TextView>(R.id.exchangeXDTv)
        exchangeXDTv.text = title
        contentView.findViewById<TextView>(R.id.okTv).text = "我知道了"
        val textView = contentView.findViewById<TextView>(R.id.addressTv)
        // tell the user where the redeemed item can be found and notify the affected screens
        when (source) {
            // Sources 1 and 3 show the same hint and post no events; they differ only in the
            // highlighted fragment passed as the last argument.
            1 -> {
                ColorTextUtils.setColorText(textView, "可在【我的卡券】中查看",
                        resources.getColor(R.color.student_main_color), "【我的-我的卡券】")
            }
            // Source 2 hides the hint entirely, resets the VIP load time to 0 and posts
            // event_load_vip so listeners can react.
            2 -> {
                textView.visibility = View.GONE
                UserPrefs.setVipLoadTime(0)
                EventBus.getInstance().post(BusEvent("event_load_vip"))
            }
            3 -> {
                ColorTextUtils.setColorText(textView, "可在【我的卡券】中查看",
                        resources.getColor(R.color.student_main_color), "【我的卡券】")
            }
            4 -> {
                ColorTextUtils.setColorText(textView, "可在【我的】-【提问次卡】中查看",
                        resources.getColor(R.color.student_main_color), "【我的】-【提问次卡】")
            }
            // Sources 8, 10 and 11 differ only in hint text; all three post exchange_video_success
            // and then refresh_my_course.
            8 -> {
                ColorTextUtils.setColorText(textView, "可在【我的提问次卡】和【推荐上课】中查看",
                        resources.getColor(R.color.student_main_color), "【我的提问次卡】和【推荐上课】")
                EventBus.getInstance().post(BusEvent("exchange_video_success"))
                EventBus.getInstance().post(BusEvent("refresh_my_course"))
            }
            // Source 9 and the else branch are identical: the hint points to payment management,
            // exchange_success is posted with the source as its parameter, then
            // account_money_change. For example, source 5 falls to else and posts exchange_success
            // carrying 5.
            9 -> {
                ColorTextUtils.setColorText(textView, "可在【我的】-【支付管理】中查看",
                        resources.getColor(R.color.student_main_color), "【我的】-【支付管理】")
                EventBus.getInstance().post(BusEvent("exchange_success", source))
                EventBus.getInstance().post(BusEvent("account_money_change"))
            }
            10 -> {
                ColorTextUtils.setColorText(textView, "可在【我的提问次卡】和【推荐】中查看",
                        resources.getColor(R.color.student_main_color), "【我的提问次卡】和【推荐】")
                EventBus.getInstance().post(BusEvent("exchange_video_success"))
                EventBus.getInstance().post(BusEvent("refresh_my_course"))
            }
            11 -> {
                ColorTextUtils.setColorText(textView, "可在【推荐】中查看",
                        resources.getColor(R.color.student_main_color), "【推荐】")
                EventBus.getInstance().post(BusEvent("exchange_video_success"))
                EventBus.getInstance().post(BusEvent("refresh_my_course"))
            }
            else -> {
                ColorTextUtils.setColorText(textView, "可在【我的】-【支付管理】中查看",
                        resources.getColor(R.color.student_main_color), "【我的】-【支付管理】")
                EventBus.getInstance().post(BusEvent("exchange_success", source))
                EventBus.getInstance().post(BusEvent("account_money_change"))
            }
        }

        dialog.show()
    }
}
