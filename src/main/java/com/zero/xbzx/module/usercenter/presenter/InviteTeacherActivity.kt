package com.zero.xbzx.module.usercenter.presenter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.login.model.UserPrefs

/** Invites a teacher ("invite_user_type" 2) or a schoolmate (3) with the student's invite code: copy or share the message. */
class InviteTeacherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val teacher = intent.getIntExtra("invite_user_type", 3) == 2
        title = if (teacher) "邀请老师" else "邀请同学"
        val message = (if (teacher) "老师您好，邀请您来答疑，" else "一起来提问学习吧，") +
                "注册时填写我的邀请码：" + UserPrefs.getUsername()
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 40, 40, 40) }
        root.addView(TextView(this).apply { text = message })
        root.addView(Button(this).apply {
            text = "复制邀请"
            setOnClickListener {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("invite", message))
                ToastUtils.show("已复制")
            }
        })
        root.addView(Button(this).apply {
            text = "分享邀请"
            setOnClickListener {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message), title))
            }
        })
        setContentView(root)
    }
}
