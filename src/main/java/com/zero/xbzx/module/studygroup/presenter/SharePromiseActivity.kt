/*
 * Runs a screen where a student shares a promise image to WeChat, WeChat Moments, QQ or Qzone, or
 * copies its link, and reports the first successful share to the server. onCreate reads the
 * StudyGroup and "qrUrl" extras, builds a ShareHelper wired to a QQ IUiListener, binds the view
 * and registers a bus listener. Successes come in two ways: QQ results through ShareListener, and
 * the "share_pic_result" bus event through ShareEventListener. Both run the same steps, driven by
 * the StudentPrefs overtake-share flag. onDestroy unregisters the listener and disposes any
 * pending report request.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.api.studygroup.ClockApi
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.statistics.EventTracker2
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.okhttp.result.ResultUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.ImmersiveUtils
import com.zero.xbzx.download.ShareHelper
import com.zero.xbzx.download.StatusBarHelper
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.money.dialog.GiftShareDialog
import com.zero.xbzx.module.studygroup.view.SharePromiseView
import com.zero.xbzx.ui.chatview.Constants
import com.zero.xbzx.widget.AppDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Implements GiftShareDialog.ShareView, so the dialog opened from the share button calls back into
 * the share and copy methods below.
 */
class SharePromiseActivity : BaseActivity<SharePromiseView, DataBinder<*, *>>(), GiftShareDialog.ShareView {


    /**
     * Set in onCreate; calling a share method before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var shareTools: ShareHelper
    /**
     * Read from the intent in onCreate; reportOvertakeShare dereferences it with !!, so it must be
     * present.
     */
    private var studyGroup: StudyGroup? = null
    /**
     * Never reset to null, so reportOvertakeShare sends at most one request per activity instance.
     */
    private var disposable: Disposable? = null
    /**
     * The same instance goes to ShareHelper and to Tencent.onActivityResultData, so QQ results
     * returned through onActivityResult reach its onComplete.
     */
    private var shareListener: ShareListener? = null
    private val eventListener = ShareEventListener()

    /**
     * Builds a one-button notice: the left button is hidden and the right one, labelled as
     * confirm, only dismisses the dialog.
     */
    private fun showDialog(str: String, title: String) {
        val dialog = AppDialog(this, R.style.AppTheme_Dialog_Alert)
        val inflate = LayoutInflater.from(this)
                .inflate(R.layout.dailog_common_warm_tip, null, false)
        val tvContent = inflate.findViewById<TextView>(R.id.tvContent)
        val tvForget = inflate.findViewById<TextView>(R.id.tvLeft)
        val tvTip = inflate.findViewById<TextView>(R.id.tvTitle)
        val tvCommit = inflate.findViewById<TextView>(R.id.tvRight)
        tvContent.text = str
        tvForget.visibility = View.GONE
        tvCommit.text = "确定"
        tvTip.text = title
        inflate.findViewById<View>(R.id.tvRight).setOnClickListener(DismissClickListener(dialog))
        dialog.setContentView(inflate)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }


    fun reportOvertakeShare() {
        // Guard against duplicate requests when both success paths fire, or one fires repeatedly.
        if (disposable == null) {
            disposable = RetrofitHelper.create(ClockApi::class.java)
                .overtakeShareSuccess(studyGroup!!.studyId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap { resultResponse -> ResultUtils.processorResult(resultResponse) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResultResponse<Any>> {
                    override fun accept(baseResultResponse: ResultResponse<Any>?) {
                        // A response with a null result shows nothing at all.
                        if (baseResultResponse != null && baseResultResponse.result != null) {
                            showDialog(
                                "你已成功上车，快去联系指导老师定制专属寒假超车计划吧~", "分享成功"
                            )
                        }
                    }
                }, object : Consumer<Throwable> {
                    // A failed report still tells the user the share succeeded, because the share
                    // itself has already completed.
                    override fun accept(throwable: Throwable?) {
                        ToastUtils.show("分享成功")
                    }
                })
        }
    }

    override fun bindEventListener() {
        mViewDelegate!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.tvCancel -> finish()
                    R.id.tv_share -> {
                        EventTracker2.track(69)
                        // Passes this activity as the ShareView that receives the chosen share
                        // target.
                        mViewDelegate!!.showDialog(this@SharePromiseActivity)
                    }
                }
            }
        }, R.id.tvCancel, R.id.tv_share)
    }

    override fun shareToWeChat() {
        shareTools.shareViewToWeChatSession(mViewDelegate.shareLayout)
    }

    override fun shareToWeChatMoments() {
        shareTools.shareViewToWeChatTimeline(mViewDelegate.shareLayout)
    }

    override fun shareToQzone() {
        shareTools.shareViewToQQZone(mViewDelegate.shareLayout)
    }

    override fun getViewDelegateClass(): Class<SharePromiseView> {
        return SharePromiseView::class.java
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the result data to the QQ SDK, which then calls shareListener's onComplete,
        // onCancel or onError.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing or not a StudyGroup.
        studyGroup = intent.getSerializableExtra(Constants.GROUP_STUDY) as StudyGroup
        val qrUrl = intent.getStringExtra("qrUrl")
        ImmersiveUtils.setImmersive(this, Color.TRANSPARENT)
        StatusBarHelper.setStatusBarMode(this, true)
        shareListener = ShareListener()
        shareTools = ShareHelper(applicationContext, "share_promise.jpg", shareListener)
        // qrUrl may be null if the extra was not supplied.
        mViewDelegate!!.bindData(this, qrUrl)
        EventBus.getInstance().register(eventListener)
    }

    override fun onDestroy() {
        EventBus.getInstance().unregister(eventListener)
        // Stops an in-flight report so its callback cannot show a dialog on a destroyed activity.
        if (disposable != null) {
            disposable!!.dispose()
        }
        super.onDestroy()
    }

    override fun copyLink() {
        val clipboardManager = App.instance().context
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboardManager != null) {
            // Copies the same "qrUrl" extra, read again from the intent, that the view was bound
            // with.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("link", intent.getStringExtra("qrUrl")))
            ToastUtils.show("已复制链接到剪切板")
        }
    }

    override fun shareToQq() {
        shareTools.shareViewToQQ(mViewDelegate.shareLayout)
    }

    private inner class ShareEventListener : EventListener {
        override fun getEventName(): String {
            return "share_pic_result"
        }

        override fun onEvent(busEvent: BusEvent) {

            // The flag is read before it is set below, so the first success sends a report and
            // later successes only show a toast.
            if (!StudentPrefs.isOvertakeShare()) {
                reportOvertakeShare()
            } else {
                ToastUtils.show("分享成功")
            }
            mViewDelegate.shareText.text =
                "邀请好友参与超车计划"
            // Set even when the report request fails, so a failed report is not retried on later
            // shares.
            StudentPrefs.setOvertakeShare(true)
            EventTracker2.track(70)
        }

    }

    /**
     * Static nested class holding only the dialog, not the activity.
     */
    private class DismissClickListener(private val dialog: AppDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    private inner class ShareListener : IUiListener {
        /**
         * Cancel and error leave the flag, the text and tracking unchanged.
         */
        override fun onCancel() {}
        override fun onComplete(obj: Any) {

            if (!StudentPrefs.isOvertakeShare()) {
                reportOvertakeShare()
            } else {
                ToastUtils.show("分享成功")
            }
            mViewDelegate.shareText.text =
                "邀请好友参与超车计划"
            StudentPrefs.setOvertakeShare(true)
            EventTracker2.track(70)
        }

        override fun onError(uiError: UiError) {}
    }
}
