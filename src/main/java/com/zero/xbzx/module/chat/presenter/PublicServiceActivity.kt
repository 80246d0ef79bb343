/*
 * Shows the details of one public-service assistantship campaign, passed in as the "info" extra,
 * and handles the apply, name-list, share and back controls. On create it loads the assistantship
 * list and the service info through the presenter, and it sets how the view delegate reloads the
 * list. Apply first asks the presenter for the study duration. A successful apply result switches
 * the receive area to its under-review state. Opening the share dialog sets sharePending, so the
 * next activity result is passed to the Tencent SDK with shareListener. A bus listener for
 * "share_pic_result", registered in onCreate and removed in onDestroy, shows the share-success
 * toast.
 */
package com.zero.xbzx.module.chat.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.lihang.ShadowLayout
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.api.home.PublicServiceConfig
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ext.dp
import com.zero.xbzx.ext.isNotNull
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.ext.setOnClickListeners
import com.zero.xbzx.ext.startActivity
import com.zero.xbzx.ext.startActivityForResult
import com.zero.xbzx.download.AmountFormatter
import com.zero.xbzx.download.ColorTextUtils
import com.zero.xbzx.module.chat.view.PublicServicePresenter as PublicServiceView
import com.zero.xbzx.module.teacher.PublicServicePresenter
import com.zero.xbzx.module.usercenter.h5.ShareDialog
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.ui.dialog.CommDialog
import com.zero.xbzx.widget.AppDialog

/**
 *
 * 公益助教详情
 *
 */
class PublicServiceActivity : AppBaseActivity<PublicServiceView, PublicServicePresenter>(), View.OnClickListener {

    /**
     * Read from the "info" extra in onCreate. If it is null, the share icon is hidden, nothing is
     * loaded and the name-list and share clicks do nothing.
     */
    private var config: PublicServiceConfig? = null

    /**
     * Marks the result of ApplyPublicServiceActivity, so onActivityResult changes the layout only
     * for that screen.
     */
    private val applyRequestCode = 1

    /**
     * Assigned in onCreate before the click listeners are set. It goes both to ShareDialog and to
     * Tencent.onActivityResultData.
     */
    private var shareListener: IUiListener? = null

    /**
     * True from the moment the share dialog is shown until the next onActivityResult, which always
     * clears it.
     */
    private var sharePending = false

    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private val shareEventListener = ShareEventListener()

    /**
     * Handles only bus events named "share_pic_result" and shows a success toast for each one.
     */
    private class ShareEventListener : EventListener {

        override fun getEventName(): String {
            return "share_pic_result"
        }

        override fun onEvent(event: BusEvent) {
            ToastUtils.show("分享成功")
        }
    }

    override fun getDataBinder(): PublicServicePresenter {
        return PublicServicePresenter()
    }

    override fun getViewDelegateClass(): Class<PublicServiceView> {
        return PublicServiceView::class.java
    }

    private class DialogDismissListener(private val dialog: CommDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**权限验证失败，提示时长的弹框*/
    fun showDurationDialog(gainDuration: Long) {
        // The required minutes come from config, or 0 without it. gainDuration is in milliseconds
        // and is cut down to whole minutes, e.g. 150000 / 1000 / 60 = 2.
        val dialog = CommDialog(this).setContentTitle("暂不符合申请条件")
                .setMessage("需在平台累计学习使用${config?.duration ?: 0}分钟后方可申请\n截止累计时长：${gainDuration/1000 / 60}分钟")
                .hideTopLine()
        dialog.setPositiveButton("我知道了", DialogDismissListener(dialog))
                .show()
    }

    /**
     * This listener and CloseDialogListener both only dismiss the dialog, so the invite button
     * does nothing more here.
     */
    private class InviteDialogDismissListener(private val dialog: AppDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    private class CloseDialogListener(private val dialog: AppDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**公益助教，学生端 邀请弹框*/
    fun showInvitationDialog(assistantship: Assistantship) {
        val dialog = AppDialog(this, R.style.Dialog_Normal_No_Binder)
        val dialogView = View.inflate(applicationContext, R.layout.dialog_assistantship_invitation, null)
        dialog.setContentView(dialogView)
        val total = assistantship.getGamount()
        // The formatted amount is passed both inside the full sentence and on its own, with a 16dp
        // size converted to pixels.
        ColorTextUtils.setSpanText(dialogView.findViewById(R.id.moneyTv), "获取${AmountFormatter.format(total)}学豆", DensityUtils.dp2px(16f),
                AmountFormatter.format(total))
        dialogView.findViewById<TextView>(R.id.invitationTv).setOnClickListener(InviteDialogDismissListener(dialog))
        dialogView.findViewById<ImageView>(R.id.closeIv).setOnClickListener(CloseDialogListener(dialog))
        val id = assistantship.getId()
        // The confirmation is sent as soon as the dialog is built, before the user taps anything.
        mBinder.confirmAssistantship(id)
        dialog.show()
    }

    fun startApplyActivity() {
        // If config is null, the "id" extra is null.
        startActivityForResult<ApplyPublicServiceActivity>(applyRequestCode, *arrayOf("id" to config?.id))
    }

    fun getConfig(): PublicServiceConfig? {
        return config
    }

    override fun finish() {

        // The sponsor is returned as "info" with RESULT_OK only when the delegate reports a status
        // change and a sponsor exists. super.finish runs in every case.
        if (mViewDelegate.isStatusChanged()) {
            mViewDelegate.info?.sponsor?.let {
                IntentUtils.setResultAndFinish(this, Activity.RESULT_OK, arrayOf("info" to it), false)
            }
        }

        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result from the apply screen hides the apply controls and shows the
        // "审核中" state.
        if (resultCode == Activity.RESULT_OK && requestCode == applyRequestCode) {
            findViewById<TextView>(R.id.applyTv).visibility = View.GONE
            findViewById<TextView>(R.id.addressTv).visibility = View.GONE
            val stateLayout = findViewById<ShadowLayout>(R.id.receiveStateLayout)
            stateLayout.visibility = View.VISIBLE

            val stateIv = findViewById<ImageView>(R.id.receiveStateIv)
            stateIv.setImageResource(R.mipmap.bg_receive_state_review)

            val stateTv = findViewById<TextView>(R.id.receivesSateTv)
            stateTv.text = "审核中"
            findViewById<TextView>(R.id.receiveHintTv).text = "已申请，资料审核中..."

            val params = findViewById<RelativeLayout>(R.id.receiveInfoLayout).layoutParams

            // The 80dp bottom margin is applied only when the layout's parent gives LinearLayout
            // params. Otherwise the margin stays as it is.
            if (params is LinearLayout.LayoutParams) {
                val margin = dp(80f).toInt()
                params.setMargins(0, 0, 0, margin)
                findViewById<RelativeLayout>(R.id.receiveInfoLayout).layoutParams = params
            }
        }

        // Results reach the Tencent SDK only after the share dialog was opened, so ordinary
        // results, such as the apply one, are not forwarded.
        if (sharePending) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener)
        }

        // Cleared after every result, so a single share passes on only one result.
        sharePending = false
    }

    private class ShareUiListener : IUiListener {
        override fun onComplete(o: Any) {
            ToastUtils.show("分享成功")
        }

        override fun onError(uiError: UiError) {
            ToastUtils.show("分享失败")
        }

        override fun onCancel() {
            ToastUtils.show("分享取消")
        }

    }

    override fun onClick(v: View?) {

        // Ignores taps that ClickUtils counts as too fast, which stops the apply request or
        // dialogs from opening twice.
        if (ClickUtils.isFastClick()) {
            return
        }

        // Each branch finds its view again and compares it with the clicked view. Only the five
        // views registered in onCreate reach this method.
        if (v == findViewById<TextView>(R.id.applyTv)) {//申请
            mBinder.loadDuration()

        }else if (v == findViewById<TitleBarLayout>(R.id.titleView).leftIconView){
            finish()

        } else if (v == findViewById<AppCompatImageView>(R.id.nameListArrIv) || v == findViewById<TextView>(R.id.nameListTv)) {//公示名单
            // Without a campaign id, the tap does nothing.
            val id = config?.id ?: return
            startActivity<PublicServiceReceiveListActivity>(*arrayOf("id" to id))

        }else if (v == findViewById<TitleBarLayout>(R.id.titleView).rightIconView){
            val config = config ?: return
            val dialog = ShareDialog(this, shareListener)
            dialog.setShareInfo(
                    config.title,
                    config.initiator,
                    config.shareUrl,
                    null
            )
            dialog.show()
            // Set only after the dialog is shown, so that the following onActivityResult is sent
            // to Tencent.
            sharePending = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getInstance().register(shareEventListener)
        // Must be read before the share icon check and the loads below, which all depend on it.
        config = intent.getParcelableExtra("info")

        // This callback reloads the list with the delegate's current page and uses "" when the id
        // is missing. The first load is the direct call below.
        mViewDelegate.initView {
            val id = getConfig()?.id ?: ""
            mBinder.loadAssistantships(id, mViewDelegate.getPageNum())
        }

        val shareView = findViewById<TitleBarLayout>(R.id.titleView).rightIconView
        // The share icon is shown only when config exists and has a non-blank shareUrl.
        if (config.isNotNull() && !config!!.shareUrl.isNullOrBlank()) {
            shareView.visibility = View.VISIBLE
        } else {
            shareView.visibility = View.GONE
        }

        config?.let {
            val id = it.id
            if (id != null) {
                // Both loads start only when the id is non-null.
                mBinder.loadAssistantships(id, mViewDelegate.getPageNum())
                mBinder.loadServiceInfo(id)
            }
        }

        shareListener = ShareUiListener()

        // The activity's onClick handles the apply, back, name-list text, name-list arrow and
        // share views.
        setOnClickListeners(findViewById(R.id.applyTv), findViewById<TitleBarLayout>(R.id.titleView).leftIconView,findViewById(R.id.nameListTv), findViewById<AppCompatImageView>(R.id.nameListArrIv), findViewById<TitleBarLayout>(R.id.titleView).rightIconView)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so the listener is not kept past the activity.
        EventBus.getInstance().unregister(shareEventListener)
        super.onDestroy()
    }
}
