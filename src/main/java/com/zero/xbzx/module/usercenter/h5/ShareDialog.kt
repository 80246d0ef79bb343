package com.zero.xbzx.module.usercenter.h5

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.tauth.IUiListener
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.download.ShareHelper

/**
 * Bottom sheet that shares one web page (title, description, link, image) to WeChat friends,
 * WeChat Moments, QQ or QZone through [ShareHelper]. QQ results go to [listener].
 */
class ShareDialog(private val activity: Activity, private val listener: IUiListener?) : Dialog(activity) {

    private var title: String? = null
    private var description: String? = null
    private var url: String? = null
    private var imageUrl: String? = null

    init {
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        content.setBackgroundColor(Color.WHITE)
        addItem(content, "微信好友") { helper().shareWebPageToWeChatSession(title, description, url, imageUrl) }
        addItem(content, "微信朋友圈") { helper().shareWebPageToWeChatTimeline(title, description, url, imageUrl) }
        addItem(content, "QQ好友") { helper().shareTitledLinkToQQ(title, description, url, imageUrl) }
        addItem(content, "QQ空间") { helper().shareRoleLinkToQQ(title, description, url) }
        addItem(content, "取消") {}
        setContentView(content)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun helper() = ShareHelper(activity, null, listener)

    private fun addItem(parent: LinearLayout, text: String, action: () -> Unit) {
        val item = TextView(activity)
        item.text = text
        item.gravity = Gravity.CENTER
        item.textSize = 16f
        item.setTextColor(Color.parseColor("#333333"))
        item.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50f))
        item.setOnClickListener {
            dismiss()
            action()
        }
        parent.addView(item)
    }

    fun setShareInfo(title: String?, description: String?, url: String?, imageUrl: String?): ShareDialog {
        this.title = title
        this.description = description
        this.url = url
        this.imageUrl = imageUrl
        return this
    }
}
