/*
 * The sheet is built in code each time show() runs, so setTimingShare or setTitleText take effect
 * on the next show. Options sit in one horizontal row with equal weights, the title above and 取消
 * below. A click dismisses first and then forwards to the attached ShareView; with none attached,
 * it only closes the sheet. Every ShareView method defaults to doing nothing, so callers implement
 * only the targets they offer.
 */
package com.zero.xbzx.module.money.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.util.IntentUtils

/**
 * The share sheet: WeChat and Moments always, QQ and QQ zone when [showQq], copying the link when
 * [showCopyLink], and saving to the album for a timing share. Each choice closes the sheet and goes to
 * the attached [ShareView].
 */
class GiftShareDialog(context: Context, private val showQq: Boolean, private val showCopyLink: Boolean) :
    Dialog(context) {

    interface ShareView {
        fun shareToWeChat() {}
        fun shareToWeChatMoments() {}
        fun shareToQq() {}
        fun shareToQzone() {}
        fun copyLink() {}
        fun saveToAlbum() {}
    }

    /** A ShareView for screens that share to WeChat only. */
    abstract class ShareViewAdapter : ShareView {
        open fun onWechatClick() {}
        open fun onTimelineClick() {}
        /**
         * The two WeChat targets are routed to onWechatClick and onTimelineClick; the other four
         * stay no-ops.
         */
        override fun shareToWeChat() = onWechatClick()
        override fun shareToWeChatMoments() = onTimelineClick()
    }

    private var shareView: ShareView? = null
    private var timingShare = false
    private var titleText: CharSequence = "分享到"

    fun setShareView(view: ShareView?) {
        shareView = view
    }

    /**
     * The same as setShareView, under another name.
     */
    fun attach(view: ShareView?) = setShareView(view)

    fun setTimingShare(timing: Boolean) {
        timingShare = timing
    }

    fun setTitleText(text: CharSequence) {
        titleText = text
    }

    /**
     * The content is rebuilt on every show. The window is pinned to the bottom at full width, with
     * its height wrapping the sheet.
     */
    override fun show() {
        setContentView(buildSheet())
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        super.show()
    }

    private fun buildSheet(): LinearLayout {
        val padding = IntentUtils.dpToPx(context, 16f).toInt()
        val sheet = LinearLayout(context)
        sheet.orientation = LinearLayout.VERTICAL
        sheet.setPadding(padding, padding, padding, padding)
        sheet.addView(TextView(context).apply { text = titleText; gravity = Gravity.CENTER })
        val row = LinearLayout(context)
        sheet.addView(row)
        // A width of 0 with weight 1 splits the row evenly: 6 options each get a sixth.
        fun option(label: String, action: (ShareView) -> Unit) {
            row.addView(TextView(context).apply {
                text = label
                gravity = Gravity.CENTER
                setPadding(0, padding, 0, padding)
                setOnClickListener {
                    // Dismissed before the action, so the sheet is closed even if the share target
                    // opens another screen.
                    dismiss()
                    shareView?.let(action)
                }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        option("微信") { it.shareToWeChat() }
        option("朋友圈") { it.shareToWeChatMoments() }
        if (showQq) {
            option("QQ") { it.shareToQq() }
            option("QQ空间") { it.shareToQzone() }
        }
        // Copy link also appears for a timing share, even when showCopyLink is false.
        if (showCopyLink || timingShare) option("复制链接") { it.copyLink() }
        if (timingShare) option("保存相册") { it.saveToAlbum() }
        sheet.addView(TextView(context).apply {
            text = "取消"
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, 0)
            setOnClickListener { dismiss() }
        })
        return sheet
    }
}
