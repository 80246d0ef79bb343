/*
 * Shows a shareable timing image, lets the user page through images by swiping or with arrow
 * buttons, and shares the rendered reShareLayout to WeChat, WeChat moments or QQ, or saves it to
 * the album or copies the share text. A share can finish through two paths: ShareCallback, which
 * also receives QQ results forwarded from onActivityResult, and PicResultReceiver on the
 * "share_pic_result" bus event. Both run the same follow-up: if a room id was passed, one
 * shareOvertakeSign request is sent, otherwise a success toast shows; when the group checkbox is
 * ticked, "event_share_group" is posted with the result path. The receiver is registered in
 * onCreate and unregistered in onDestroy, which also disposes any pending request.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.TimingApi
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.okhttp.result.ResultUtils
import com.zero.xbzx.common.utils.ImageUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.ImmersiveUtils
import com.zero.xbzx.download.ShareHelper
import com.zero.xbzx.download.StatusBarHelper
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.money.dialog.GiftShareDialog.ShareView
import com.zero.xbzx.module.studygroup.view.ShareTimingView
import com.zero.xbzx.common.utils.ToastUtils as UIToast
import com.zero.xbzx.widget.AppDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ShareTimingActivity : BaseActivity<ShareTimingView, DataBinder<*,*>>(),ShareView {

    private var day:Int?=null
    private var shareContent:String?=null
    private var roomId:String?=null
    private lateinit var shareTools:ShareHelper

    /**
     * Created in onCreate before ShareHelper and before any activity result can arrive, because
     * onActivityResult forwards results to it and an uninitialized lateinit would throw.
     */
    private lateinit var shareCallback: ShareCallback
    private val picResultReceiver: PicResultReceiver = PicResultReceiver()

    /**
     * Non-null only while a shareOvertakeSign request is in flight; requestShare uses it to skip
     * duplicate requests, and both subscribe callbacks set it back to null.
     */
    private var disposable: Disposable?=null

    override fun getViewDelegateClass(): Class<ShareTimingView> =ShareTimingView::class.java

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands QQ share results back to the Tencent SDK so they reach shareCallback.onComplete,
        // onCancel or onError.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        day = intent.getIntExtra("day",0)
        shareContent = intent.getStringExtra("share_content")
        roomId = intent.getStringExtra("id")
        // The extra stored under "is_purchased" is read as a TimingRoom and may be null; it goes
        // straight to bindViews.
        val timingData: TimingRoom? = intent.getParcelableExtra("is_purchased")
        ImmersiveUtils.setImmersive(this, Color.TRANSPARENT)
        StatusBarHelper.setStatusBarMode(this, true)
        shareCallback = ShareCallback()
        shareTools = ShareHelper(applicationContext, "share_timing.jpg", shareCallback)
        // Each share method makes shareLayout visible before rendering; this callback hides it
        // again and closes the share dialog.
        shareTools.setCallback {
            mViewDelegate?.shareLayout?.visibility=View.INVISIBLE
            mViewDelegate?.shareDialog?.dismiss()
        }
        mViewDelegate.bindViews(this, timingData)
        EventBus.getInstance().register(picResultReceiver)
        setupSwipeListener()
        if (IntentUtils.isNotEmpty(day) && IntentUtils.isNotEmpty(shareContent)) {
            // The !! assertions depend on the isNotEmpty checks just above.
            mViewDelegate.setTitleAndCount(shareContent!!, day!!)
        }
        mViewDelegate.loadImages()
    }

    /**
     * 监听左右滑动
     */
    private fun setupSwipeListener() {
        // A swipe is read only on ACTION_UP by comparing it with the ACTION_DOWN point. Horizontal
        // movement must outweigh vertical movement and exceed 10 px. For example, down at
        // (200,100) and up at (150,110) gives dx=-50 and dy=10, which shows the next image; dx=5
        // does nothing.
        mViewDelegate.slideView.setOnTouchListener(object : View.OnTouchListener {
            private var startX = 0f
            private var startY = 0f
            private var dx = 0f
            private var dy = 0f

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        dx = event.x - startX
                        dy = event.y - startY
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx < -10) {
                                mViewDelegate.showImageAt(true, applicationContext)
                            } else if (dx > 10) {
                                mViewDelegate.showImageAt(false, applicationContext)
                            }
                        }
                    }
                }
                // Consuming every event keeps the view receiving the gesture through ACTION_UP.
                return true
            }
        })
    }

    override fun onDestroy() {
        EventBus.getInstance().unregister(picResultReceiver)
        // Disposing stops the pending request's callbacks from touching views after the activity
        // is gone.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun bindEventListener() {
        mViewDelegate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when(view.id) {
                    R.id.iv_navigate_icon->finish()
                    R.id.tv_share ->mViewDelegate.showDialog(this@ShareTimingActivity)
                    // Renders the same layout that saveToAlbum and the share methods use.
                    R.id.tv_save ->mViewDelegate.saveBitmapWithPermission(ImageUtils.viewToBitmap(mViewDelegate.reShareLayout))
                    R.id.iv_back ->mViewDelegate.showImageAt(false, this@ShareTimingActivity)
                    R.id.iv_next ->mViewDelegate.showImageAt(true, this@ShareTimingActivity)
                    else->Unit
                }
            }
        }, R.id.iv_navigate_icon, R.id.tv_share, R.id.tv_save, R.id.iv_back, R.id.iv_next)
    }

    /**
     * Called from the dialog opened by showDialog(this), which receives this activity as its
     * ShareView.
     */
    override fun shareToWeChat() {
        mViewDelegate.shareLayout.visibility=View.VISIBLE
        shareTools.shareViewToWeChatSession(mViewDelegate.reShareLayout)
    }

    override fun shareToQq() {
        mViewDelegate.shareLayout.visibility=View.VISIBLE
        shareTools.shareViewToQQ(mViewDelegate.reShareLayout)
    }

    override fun shareToWeChatMoments() {
        mViewDelegate.shareLayout.visibility=View.VISIBLE
        shareTools.shareViewToWeChatTimeline(mViewDelegate.reShareLayout)
    }

    override fun copyLink() {
        val cm: ClipboardManager = App.instance().context
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null shareContent copies an empty string instead of failing.
        val mClipData = ClipData.newPlainText("share", shareContent ?: "")
        cm.setPrimaryClip(mClipData)
        UIToast.show("已复制到剪切板")
    }

    override fun saveToAlbum() {
        mViewDelegate.saveBitmapWithPermission(ImageUtils.viewToBitmap(mViewDelegate.reShareLayout))
    }

    /**
     * Only onComplete has an effect; a cancelled or failed share shows no toast and posts no group
     * event.
     */
    private inner class ShareCallback : IUiListener {
        override fun onComplete(o: Any) {
            if (IntentUtils.isNotEmpty(roomId)) {
                requestShare()
            } else {
                ToastUtils.show("分享成功")
            }
            // The group checkbox is read when the share completes, so ticking it after starting a
            // share still counts.
            val check: CheckBox = mViewDelegate.get(R.id.ch_share_group)
            if (check.isChecked) {
                EventBus.getInstance().post(BusEvent("event_share_group", shareTools.getResultPath(), false))
            }
        }

        override fun onCancel() {
        }

        override fun onError(e: UiError) {}
    }

    /**
     * Handles the bus event named below with the same follow-up as ShareCallback.onComplete.
     */
    private inner class PicResultReceiver : EventListener {
        override fun getEventName(): String = "share_pic_result" // 将tag值传如字符串即可

        override fun onEvent(event: BusEvent?) {
            if (IntentUtils.isNotEmpty(roomId)) {
                requestShare()
            } else {
                ToastUtils.show("分享成功")
            }
            val check: CheckBox = mViewDelegate.get(R.id.ch_share_group)
            if (check.isChecked) {
                EventBus.getInstance().post(BusEvent("event_share_group", shareTools.getResultPath(), false))
            }
        }
    }


    private fun requestShare(){
        // Sends at most one request at a time, and only when a room id was given.
        if (disposable==null && IntentUtils.isNotEmpty(roomId)){
            val timingApi=RetrofitHelper.create(TimingApi::class.java)
            // The request runs on the io scheduler, ResultProcessor turns the response into a
            // stream, and the result is handled on the main thread.
            disposable=timingApi.shareOvertakeSign(roomId!!)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultProcessor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResultResponse<Boolean>> {
                    override fun accept(t: ResultResponse<Boolean>) {
                        // Cleared first so a later share can send a new request.
                        disposable=null
                        if(IntentUtils.isNotEmpty(t)){
                            // Only a true result with a non-empty message opens the tip dialog.
                            // Every other outcome, including the error path below, shows the same
                            // success toast.
                            if(t.result){
                                if(!TextUtils.isEmpty(t.message)){
                                    showTipDialog(t.message,"分享成功")

                                }else{
                                    ToastUtils.show("分享成功")
                                }
                            }else{
                                ToastUtils.show("分享成功")

                            }
                        }else{
                            ToastUtils.show("分享成功")

                        }
                    }
                },object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        disposable=null
                        ToastUtils.show("分享成功")
                    }
                })
        }
    }

    /**
     * Stateless adapter that lets ResultUtils.processorResult be used as the flatMap step.
     */
    private object ResultProcessor : Function<ResultResponse<Boolean>,Observable<ResultResponse<Boolean>>>{
        override fun apply(t: ResultResponse<Boolean>): Observable<ResultResponse<Boolean>> =
            ResultUtils.processorResult(t)
    }


    /**
     * Builds a one-button dialog with the cancel button hidden; it also closes on back or on a tap
     * outside.
     */
    private fun showTipDialog(tip:String,title:String){
        val appDialog = AppDialog(this, R.style.common_dialog)
        val dialogView =LayoutInflater.from(this).inflate(R.layout.dialog_common_layout,null,false)
        val tvContent = dialogView.findViewById<TextView>(R.id.tv_content)
        val tv_cancle = dialogView.findViewById<TextView>(R.id.tv_cancle)
        val tv_tip = dialogView.findViewById<TextView>(R.id.tv_tip)
        val tv_ok = dialogView.findViewById<TextView>(R.id.tv_ok)
        tvContent.text = tip
        tv_cancle.visibility = View.GONE
        tv_ok.text = "确定"
        tv_tip.text=title
        tv_ok.setOnClickListener { appDialog.dismiss() }
        appDialog.setContentView(dialogView)
        appDialog.setCancelable(true)
        appDialog.setCanceledOnTouchOutside(true)
        appDialog.show()
    }
}
