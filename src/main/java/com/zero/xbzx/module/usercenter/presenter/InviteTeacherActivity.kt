package com.zero.xbzx.module.usercenter.presenter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.download.ShareHelper
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.ui.TitleBarLayout

/**
 * Invites a teacher ("invite_user_type" 2) or a classmate (3): the user's invite link, shared to
 * WeChat or QQ, or copied.
 */
class InviteTeacherActivity : AppBaseActivity<BaseMvpView, DataBinder<*, *>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_teacher)
        val type = intent.getIntExtra("invite_user_type", 2)
        val who = if (type == 3) "同学" else "老师"
        val titleView = findViewById<TitleBarLayout>(R.id.titleView)
        titleView.centerTitleView.text = "邀请$who"
        titleView.leftIconView.setOnClickListener { finish() }
        val inviter = UserPrefs.getUsername()
        val link = AppConfig.getBaseUrl() + "h5/invite.html?type=$type&inviter=$inviter"
        val title = "邀请你加入学霸在线"
        val summary = "${UserPrefs.getNickname()}邀请你一起学习"
        findViewById<TextView>(R.id.inviteDescTv).text = "邀请${who}注册，对方填写你的邀请码"
        findViewById<TextView>(R.id.inviteCodeTv).text = inviter
        val share = ShareHelper(this, null, object : IUiListener {
            override fun onComplete(response: Any?) = ToastUtils.show("分享成功")
            override fun onError(error: UiError?) = ToastUtils.show(error?.errorMessage)
            override fun onCancel() = ToastUtils.show("已取消分享")
        })
        findViewById<TextView>(R.id.inviteWeChatTv).setOnClickListener {
            share.shareWebPageToWeChatSession(title, summary, link, null)
        }
        findViewById<TextView>(R.id.inviteQQTv).setOnClickListener { share.shareTitledLinkToQQ(title, summary, link, null) }
        findViewById<TextView>(R.id.inviteCopyTv).setOnClickListener {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("invite", link))
            ToastUtils.show("邀请链接已复制")
        }
    }
}
