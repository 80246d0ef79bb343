/*
 * Shows a full-width, non-cancelable dialog that offers a first gift and pulses its claim button.
 * While status is 0, a button tap calls receiveGift, which sends the education setting and group
 * id through PresentCardApi. ReceiveCallback or the error consumer then sets status back to 0, or
 * to 2 after a successful claim. At status 2 the same button opens a pay-success screen and
 * dismisses the dialog. The companion's animatorSet is shared across dialogs: create cancels the
 * previous set before making a new one, and both dismissal and a successful claim stop it.
 */
package com.zero.xbzx.firstgift

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.login.model.UserPrefs as LoginSetting
import com.zero.xbzx.widget.BaseDialog
import io.reactivex.functions.Consumer

class FirstGiftDialog(context: Context, theme: Int) : BaseDialog(context, theme) {

    //0 为未领取 1 为领取中 2 为已领取
    var status: Int = 0
    /**
     * Assigned by create to the stateIv view; ReceiveCallback swaps its image after a successful
     * claim.
     */
    var stateImage: ImageView? = null
    /**
     * Invoked by the dismiss listener that create installs, after the shared animation has been
     * cancelled.
     */
    var onDismissCallback: (() -> Unit)? = null
    /**
     * Must be set before the button is tapped; receiveGift returns silently while it is null,
     * leaving status at 0.
     */
    var group: AoGroup? = null

    /**
     * 领取福利
     */
    fun receiveGift() {
        // The local copy lets the null check smart-cast, because group is a mutable property.
        val aoGroup = group
        if (aoGroup == null) {
            return
        }
        // At status 1 the button listener matches neither branch, so repeated taps send no
        // duplicate request until a callback resets the status.
        status = 1
        LoadingUtils.show("")
        // A null groupId is sent as an empty string rather than aborting the call.
        RetrofitHelper.create(PresentCardApi::class.java)
                .presentCard(LoginSetting.getEducation(), aoGroup.groupId ?: "")
                .schedulerTransform()
                .subscribe(ReceiveCallback(aoGroup, this), object :
                        Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // Network or parse failures land here; a blank message falls back to the
                        // generic failure toast, and status returns to 0 so the user can retry.
                        ErrorHandler.handle(t, object :
                                ErrorCallback {
                            override fun onError(message: String, code: ResultCode) {
                                if (message.isNotBlank()) {
                                    ToastUtils.show(message)
                                } else {
                                    ToastUtils.show("领取失败")
                                }
                                LoadingUtils.dismiss()
                                status = 0
                            }
                        })
                    }
                })
    }

    override fun show() {
        super.show()
        // The flag is written on every show, not only the first.
        CommonConfigStore.putBoolean("is_showed_first_gif_dialog", true)
        EventTracker.track("firstGiftShow")
    }

    companion object {

        /**
         * A single set kept in the companion so that ReceiveCallback can stop the pulse without a
         * reference to the dialog's views.
         */
        private var animatorSet: AnimatorSet? = null

        @SuppressLint("Recycle")
        fun create(): FirstGiftDialog? {
            // Without a top activity no dialog is built; the activity also serves as the dialog's
            // context.
            val topActivity = ActivityStack.getInstance().topActivity ?: return null
            animatorSet?.cancel()
            animatorSet = AnimatorSet()
            val dialog =
                    FirstGiftDialog(topActivity, R.style.transparentBgDialogStyle)
            // Zero decor padding combined with a MATCH_PARENT width lets the content span the full
            // screen width.
            dialog.window?.decorView?.setPadding(0, 0, 0, 0)
            val lp = dialog.window!!.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.horizontalMargin = 0f
            dialog.window!!.attributes = lp
            // Neither back nor an outside tap closes it; only closeIv, or the button after a
            // claim, dismisses it.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val view = View.inflate(topActivity, R.layout.first_gift_dialog_layout, null)
            dialog.stateImage = view.findViewById(R.id.stateIv)
            val btn = view.findViewById<ImageView>(R.id.btnTv)
            // Played together, these two animators scale both axes from 1 to 1.08 and back over
            // each 1000 ms cycle, and a repeatCount of -1 repeats them indefinitely.
            val btnAnimatorX = ObjectAnimator.ofFloat(btn, "scaleY", 1f, 1.08f, 1f)
            btnAnimatorX.repeatCount = -1
            val btnAnimatorY = ObjectAnimator.ofFloat(btn, "scaleX", 1f, 1.08f, 1f)
            btnAnimatorY.repeatCount = -1
            animatorSet!!.play(btnAnimatorX).with(btnAnimatorY)
            animatorSet!!.duration = 1000L
            animatorSet!!.start()

            view.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
                dialog.dismiss()
            }

            btn.setOnClickListener {
                if (dialog.status == 0) {
                    EventTracker.track("firstGiftReceive")
                    dialog.receiveGift()
                } else if (dialog.status == 2) {
                    val activity = ActivityStack.getInstance().topActivity
                    // The launch is attempted only when the current top activity passes isValid;
                    // the dialog is dismissed either way.
                    if (IntentUtils.isValid(activity)) {
                        try {
                            val intent = Intent()
                            intent.setClassName(
                                    "com.zero.hyzx.student",
                                    "com.zero.xbzx.module.vipuser.presenter.StudentVipPaySuccessActivity"
                            )
                            activity!!.startActivity(intent)
                        } catch (e: Exception) {

                        }
                    }
                    dialog.dismiss()
                }
            }
            dialog.setContentView(view)
            // Cancelling here stops the infinite pulse from running after the dialog is gone.
            dialog.setOnDismissListener {
                animatorSet?.cancel()
                dialog.onDismissCallback?.invoke()
            }
            return dialog
        }
    }

    /**
     * Handles the presentCard response; values that are not a ResultResponse are ignored.
     */
    class ReceiveCallback<T>(
            private val aoGroup: AoGroup,
            private val dialog: FirstGiftDialog) : Consumer<T> {

        override fun accept(t: T) {
            if (t is ResultResponse<*>) {
                // Stores the local clock minus the response timestamp, e.g. a local time of
                // 1000500 and a timestamp of 1000000 give 500.
                if (t.timestamp != null && t.timestamp > 0) {
                    LoginSetting.setCloudTime(System.currentTimeMillis() - t.timestamp)
                }
                if (ResultCode.Success == t.code) {
                    // Only a true result counts as a claim. A success code with a false or null
                    // result closes the loader and lets the user tap again.
                    if (IntentUtils.isValid(t.result) && t.result as Boolean) {
                        // Marks the group as claimed and writes it back with insertOrReplace, so
                        // the stored copy matches the claim.
                        aoGroup.presentCard = true
                        dialog.findViewById<ImageView>(R.id.btnTv).setImageResource(R.mipmap.icon_receive_first_gift_suc_btn)
                        GreenDaoManager.getInstance().dao().insertOrReplace(aoGroup)
                        dialog.stateImage?.setImageResource(R.mipmap.icon_first_gift_receive_suc)
                        LoadingUtils.dismiss()
                        // Stops the button pulse once the gift is claimed; status 2 turns the
                        // button into the pay-success shortcut.
                        animatorSet?.cancel()
                        dialog.status = 2
                        // Notifies bus listeners that VIP data should reload and that the first
                        // gift was claimed.
                        EventBus.getInstance().post(BusEvent("event_load_vip"))
                        EventBus.getInstance().post(BusEvent("event_first_gift_receive_suc"))
                    } else {
                        LoadingUtils.dismiss()
                        dialog.status = 0
                    }
                } else {
                    // For a non-success code, the server message is shown if present, otherwise a
                    // generic failure toast.
                    LoadingUtils.dismiss()
                    if (t.message.isNotBlank()) {
                        ToastUtils.show(t.message)
                    } else {
                        ToastUtils.show("领取失败")
                    }
                    dialog.status = 0
                }
            }
        }
    }
}
