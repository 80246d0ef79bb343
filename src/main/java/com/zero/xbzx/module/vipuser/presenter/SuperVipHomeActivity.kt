package com.zero.xbzx.module.vipuser.presenter

import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TextView
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.base.ViewDelegate
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.timing.TimingAlarm

/** 超级VIP: the student's super-VIP state as last loaded (its expiry and recharge discount), or that there is none. */
class SuperVipHomeActivity : BaseActivity<ViewDelegate, DataBinder<*, *>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = UserPrefs.getVipUser()
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            text = if (user != null && TimingAlarm.elapsedTime < user.expireTime) {
                "超级VIP有效期至" + DateFormat.format("yyyy-MM-dd", user.expireTime) +
                    if (user.discount > 0) "\n充值学豆享受" + user.discount + "折优惠" else ""
            } else "您还不是超级VIP"
        })
    }
}
